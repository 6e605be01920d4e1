/*
 * Runs the activity under Robolectric through Host and checks the Java side of the native bridge.
 * The tests cover what launch sets up and sends, and whether each queued message reaches its
 * matching service call with the values sent. They also check the locale, country, version and app
 * name that native code reads. NativeGame.calls holds, as text, each message Java sends to native
 * code, and each test starts from a freshly launched host.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.evvolia.googleinappv4.GoogleInapp;
import com.evvolia.stubs.Host;
import com.evvolia.stubs.NativeGame;
import com.evvolia.util.GdprManager;
import com.evvolia.utils.GooglePlayService;
import com.evvolia.utils.JNIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
	Host host;
	/**
	 * The calls recorded by the overriding helpers, in order.
	 */
	List<String> called = new ArrayList<String>();

	@Before
	public void launch() throws Exception
	{
		host = new Host();
		host.launch();
	}

	/**
	 * Launch alone sends a silent sign-out and then the three products' prices joined by '|' in
	 * PIDS order.
	 */
	@Test
	public void startCreatesServicesSignsOutSilentlyAndSendsPrices()
	{
		assertSame(host.activity, AppActivity.Instance);
		assertSame(host.activity, GdprManager.activity);
		assertNotNull(host.activity.googlePlayService);
		assertNotNull(host.activity.googleInapp);
		assertEquals(Arrays.asList("receive SIGNOUT", "receiveChar INAPP_PRICE_INFO $0.99|$4.99|$9.99"), NativeGame.calls);
	}

	@Test
	public void eachMessageReachesItsCallWithTheValuesSent()
	{
		final AppActivity activity = host.activity;
		// Both helpers are replaced by subclasses that only record, so the test checks
		// sendHandler's dispatch and not the services.
		activity.googlePlayService = new GooglePlayService(activity)
		{
			public void signIn(int signInWith, byte[] cData) { called.add("signIn " + signInWith + " " + new String(cData)); }
			public void signOut() { called.add("signOut"); }
			public void showAchievements() { called.add("showAchievements"); }
			public void showLeaderboards() { called.add("showLeaderboards"); }
			public void showLeaderBoard(String id) { called.add("showLeaderBoard " + id); }
			public void unlockAchievement(String id) { called.add("unlockAchievement " + id); }
			public void setStepsAchievement(String id, int steps) { called.add("setStepsAchievement " + id + " " + steps); }
			public void submitLeaderboard(String id, int score) { called.add("submitLeaderboard " + id + " " + score); }
			public void saveSavedGame(String str) { called.add("saveSavedGame " + str); }
		};
		activity.googleInapp = new GoogleInapp(activity, "nb", "android", new String[0], activity, false)
		{
			public void purchase(int inappIndex) { called.add("purchase " + inappIndex); }
			public void subscribe(String sku) { called.add("subscribe " + sku); }
		};
		// SIGNIN carries ordinal 3 (SHOW_LEADERBOARDS) as the screen plus bytes, which is recorded
		// as "signIn 3 multi".
		JNIManager.send(AppActivity.MESSAGE.SIGNIN.ordinal(), AppActivity.MESSAGE.SHOW_LEADERBOARDS.ordinal(), "multi".getBytes());
		JNIManager.send(AppActivity.MESSAGE.SIGNOUT.ordinal());
		JNIManager.send(AppActivity.MESSAGE.SHOW_ACHIEVEMENTS.ordinal());
		JNIManager.send(AppActivity.MESSAGE.SHOW_LEADERBOARDS.ordinal());
		JNIManager.send(AppActivity.MESSAGE.SHOW_LEADERBOARD.ordinal(), "lb_high_score");
		JNIManager.send(AppActivity.MESSAGE.UNLOCK_ACHIEVEMENT.ordinal(), "ach_first_win");
		JNIManager.send(AppActivity.MESSAGE.SET_STEPS_ACHIEVEMENT.ordinal(), "ach_ten_wins", 4);
		JNIManager.send(AppActivity.MESSAGE.SUBMIT_LEADERBOARD.ordinal(), "lb_best_combo", 77);
		JNIManager.send(AppActivity.MESSAGE.SAVE_SAVEDGAME.ordinal(), "{}");
		JNIManager.send(AppActivity.MESSAGE.PURCHASE.ordinal(), 2);
		JNIManager.send(AppActivity.MESSAGE.SUBSCRIBE.ordinal(), "nb_vip_month");
		// Messages no Java code handles (ads and the like) are only queued
		JNIManager.send(100, "banner", 1, 2);
		JNIManager.send(101, "interstitial", "key", "lb_high_score");
		JNIManager.send(102, "data".getBytes());
		// Runs the queued messages; none is handled before this.
		Host.idle();

		// The order matches the sends because one handler runs the messages in queue order.
		assertEquals(Arrays.asList("signIn 3 multi", "signOut", "showAchievements", "showLeaderboards", "showLeaderBoard lb_high_score",
			"unlockAchievement ach_first_win", "setStepsAchievement ach_ten_wins 4", "submitLeaderboard lb_best_combo 77",
			"saveSavedGame {}", "purchase 2", "subscribe nb_vip_month"), called);
	}

	@Test
	public void nativeAsksLanguageCountryVersionAndAppName()
	{
		// The default locale is process-wide, so it is restored in finally for the tests that
		// follow.
		Locale before = Locale.getDefault();
		try
		{
			Locale.setDefault(Locale.ENGLISH);
			assertEquals("en", JNIManager.getLanguage());
			Locale.setDefault(Locale.CHINA);
			// China is expected to map to "zhs" and Taiwan to "zht".
			assertEquals("zhs", JNIManager.getLanguage());
			Locale.setDefault(Locale.TAIWAN);
			assertEquals("zht", JNIManager.getLanguage());
			Locale.setDefault(new Locale("zh"));
			// A bare Chinese locale with no country is expected to give "zht", like Taiwan.
			assertEquals("zht", JNIManager.getLanguage());
		}
		finally
		{
			Locale.setDefault(before);
		}

		// The country is expected to come from the network's country code.
		shadowOf((TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");
		assertEquals("kr", JNIManager.getNational());
		assertEquals("1.0.3", JNIManager.getVersionName());
		assertEquals("Nb", JNIManager.getAppName());

		// With an empty versionName, "1.0.0" is expected instead.
		shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName()).versionName = "";
		assertEquals("1.0.0", JNIManager.getVersionName());
	}
}
