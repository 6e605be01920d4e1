package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Stand-in for Play Games' achievements of one player (see Games). */
public class AchievementsClient
{
	public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	private final String player;

	AchievementsClient(String player)
	{
		this.player = player;
	}

	/** Raises the player's steps to numSteps at most; the result tells whether that unlocked it. */
	public Task<Boolean> setStepsImmediate(String id, int numSteps)
	{
		Integer total = Games.achievements.get(id);
		if (total == null)
			return Games.unknown(id);
		Long before = Games.progress(player, id);
		long steps = before == null ? 0 : before;
		long after = Math.min(total, Math.max(steps, numSteps));
		Games.progress.put(player + "/" + id, after);
		return new Task<Boolean>(steps < total && after == total, null);
	}

	public Task<Void> unlockImmediate(String id)
	{
		Integer total = Games.achievements.get(id);
		if (total == null)
			return Games.unknown(id);
		setStepsImmediate(id, total);
		return new Task<Void>(null, null);
	}

	public Task<Intent> getAchievementsIntent()
	{
		// The intent carries a text list of steps for tests to read, where Play services' intent
		// opens its own achievements screen.
		StringBuilder shows = new StringBuilder();
		for (String id : Games.achievements.keySet())
		{
			Long steps = Games.progress(player, id);
			shows.append(id).append(' ').append(steps == null ? 0 : steps).append('/').append(Games.achievements.get(id)).append("; ");
		}
		return Games.screen(ACTION_SHOW, shows.toString());
	}
}
