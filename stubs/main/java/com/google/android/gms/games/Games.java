package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games services. The achievements (with the steps that unlock them) and the
 * leaderboards the game defines come from games.txt on the classpath; each player's steps and
 * best scores are kept for this run. A screen is an intent whose "shows" extra is its content.
 */
public final class Games
{
	public static final String EXTRA_SHOWS = "shows";

	static final Map<String, Integer> achievements = new LinkedHashMap<String, Integer>();
	static final Set<String> leaderboards = new LinkedHashSet<String>();
	static final Map<String, Long> progress = new HashMap<String, Long>();

	static
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(Games.class.getResourceAsStream("/games.txt"), StandardCharsets.UTF_8)))
		{
			for (String line; (line = in.readLine()) != null;)
			{
				String[] field = line.trim().split("\\s+");
				if (field[0].equals("achievement"))
					achievements.put(field[1], Integer.parseInt(field[2]));
				else if (field[0].equals("leaderboard"))
					leaderboards.add(field[1]);
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** The player's steps of an achievement or best score on a leaderboard; null for none yet. */
	static Long progress(String player, String id)
	{
		return progress.get(player + "/" + id);
	}

	static <T> Task<T> unknown(String id)
	{
		return new Task<T>(null, new IllegalArgumentException("Unknown id " + id));
	}

	static Task<Intent> screen(String action, String shows)
	{
		return new Task<Intent>(new Intent(action).putExtra(EXTRA_SHOWS, shows), null);
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
	{
		return new AchievementsClient(account.player);
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
	{
		return new LeaderboardsClient(account.player);
	}
}
