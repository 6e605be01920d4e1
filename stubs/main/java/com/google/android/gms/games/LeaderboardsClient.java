package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Stand-in for Play Games' leaderboards as one player sees them: that player's best scores. */
public class LeaderboardsClient
{
	public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String ACTION_SHOW_ALL = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";

	private final String player;

	LeaderboardsClient(String player)
	{
		this.player = player;
	}

	/** Keeps the score when it beats the player's best; scores for unknown boards are dropped. */
	public void submitScore(String id, long score)
	{
		Long best = Games.progress(player, id);
		if (Games.leaderboards.contains(id) && (best == null || score > best))
			Games.progress.put(player + "/" + id, score);
	}

	private String shows(String id)
	{
		Long best = Games.progress(player, id);
		return id + " best " + (best == null ? "-" : best) + "; ";
	}

	public Task<Intent> getLeaderboardIntent(String id)
	{
		if (!Games.leaderboards.contains(id))
			return Games.unknown(id);
		return Games.screen(ACTION_SHOW, shows(id));
	}

	public Task<Intent> getAllLeaderboardsIntent()
	{
		StringBuilder all = new StringBuilder();
		for (String id : Games.leaderboards)
			all.append(shows(id));
		return Games.screen(ACTION_SHOW_ALL, all.toString());
	}
}
