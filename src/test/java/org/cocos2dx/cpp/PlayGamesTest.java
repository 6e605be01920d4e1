/*
 * Checks sign-in, achievements and leaderboards against Host's Play Games screens under
 * Robolectric. signIn sends SIGNIN with the screen to open afterwards, 0 for none, and lets Host
 * answer the sign-in screen as the player; null cancels. host.screens records what each opened
 * screen showed, and NativeGame.calls records what native code heard.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import com.evvolia.stubs.Host;
import com.evvolia.stubs.NativeGame;
import com.evvolia.utils.JNIManager;

import org.cocos2dx.cpp.AppActivity.MESSAGE;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
	Host host;

	@Before
	public void launch() throws Exception
	{
		host = new Host();
		host.launch();
		NativeGame.calls.clear();
	}

	void signIn(MESSAGE screen, String player)
	{
		JNIManager.send(MESSAGE.SIGNIN.ordinal(), screen == null ? 0 : screen.ordinal(), null);
		host.answerScreens(player);
	}

	@Test
	public void signInResumeSilentlyAndSignOut()
	{
		signIn(null, "ann");
		// A pause and resume while signed in signs in silently and sends nothing new.
		host.controller.pause().resume();
		host.answerScreens(null);
		assertEquals(Collections.singletonList("receive SIGNIN"), NativeGame.calls);

		JNIManager.send(MESSAGE.SIGNOUT.ordinal());
		host.answerScreens(null);
		// After sign-out, each resume reports SIGNOUT again.
		host.controller.pause().resume();
		host.answerScreens(null);
		assertEquals(Arrays.asList("receive SIGNIN", "receive SIGNOUT", "receive SIGNOUT"), NativeGame.calls);
	}

	@Test
	public void cancelledSignInGivesSignOut()
	{
		// Cancelling reports SIGNOUT, not SIGNIN.
		signIn(null, null);
		assertEquals(Collections.singletonList("receive SIGNOUT"), NativeGame.calls);
	}

	@Test
	public void pendingScreenOpensOnceAfterSignIn()
	{
		signIn(MESSAGE.SHOW_ACHIEVEMENTS, "bo");
		// The pending screen opened once after its sign-in; this resume opens nothing more.
		host.controller.pause().resume();
		host.answerScreens(null);
		JNIManager.send(MESSAGE.SIGNOUT.ordinal());
		signIn(MESSAGE.SHOW_LEADERBOARDS, "bo");
		assertEquals(Arrays.asList(
			"com.google.android.gms.games.SHOW_ACHIEVEMENTS shows ach_first_win 0/1; ach_ten_wins 0/10; ",
			"com.google.android.gms.games.SHOW_ALL_LEADERBOARDS shows lb_high_score best -; lb_best_combo best -; "), host.screens);
		assertEquals(Arrays.asList("receive SIGNIN", "receive SIGNOUT", "receive SIGNIN"), NativeGame.calls);
	}

	@Test
	public void achievementsCallBackOnlyWhenTheServiceTookThem()
	{
		signIn(null, "cy");
		JNIManager.send(MESSAGE.UNLOCK_ACHIEVEMENT.ordinal(), "ach_first_win");
		JNIManager.send(MESSAGE.SET_STEPS_ACHIEVEMENT.ordinal(), "ach_ten_wins", 4);
		JNIManager.send(MESSAGE.SET_STEPS_ACHIEVEMENT.ordinal(), "ach_ten_wins", 10);
		// Unknown ids get no callback and are not shown. ach_ten_wins is called back once for its
		// two step updates and ends at 10/10.
		JNIManager.send(MESSAGE.UNLOCK_ACHIEVEMENT.ordinal(), "ach_unknown");
		JNIManager.send(MESSAGE.SET_STEPS_ACHIEVEMENT.ordinal(), "ach_unknown", 4);
		JNIManager.send(MESSAGE.SHOW_ACHIEVEMENTS.ordinal());
		host.answerScreens(null);

		assertEquals(Arrays.asList("receive SIGNIN", "callbackAchievement ach_first_win", "callbackAchievement ach_ten_wins"), NativeGame.calls);
		assertEquals(Collections.singletonList("com.google.android.gms.games.SHOW_ACHIEVEMENTS shows ach_first_win 1/1; ach_ten_wins 10/10; "), host.screens);
	}

	@Test
	public void leaderboardsKeepTheBestScore()
	{
		signIn(null, "dan");
		JNIManager.send(MESSAGE.SUBMIT_LEADERBOARD.ordinal(), "lb_high_score", 1200);
		// The lower score of 900 does not replace 1200.
		JNIManager.send(MESSAGE.SUBMIT_LEADERBOARD.ordinal(), "lb_high_score", 900);
		JNIManager.send(MESSAGE.SHOW_LEADERBOARD.ordinal(), "lb_high_score");
		// An unknown leaderboard opens no screen.
		JNIManager.send(MESSAGE.SHOW_LEADERBOARD.ordinal(), "lb_unknown");
		host.answerScreens(null);
		JNIManager.send(MESSAGE.SHOW_LEADERBOARDS.ordinal());
		host.answerScreens(null);

		assertEquals(Arrays.asList("com.google.android.gms.games.SHOW_LEADERBOARD shows lb_high_score best 1200; ",
			"com.google.android.gms.games.SHOW_ALL_LEADERBOARDS shows lb_high_score best 1200; lb_best_combo best -; "), host.screens);
	}
}
