/*
 * Connects the native game to the Java services. onCreate publishes the activity through Instance
 * and GdprManager.activity and creates the Play Games and billing helpers. sendHandler turns each
 * message that native code queues into one call on those helpers. The callback methods pass
 * billing and reward results back to native code under a message ordinal. Both sides name messages
 * by ordinal, so the enum's order is shared with native code.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvolia.googleinappv4.GoogleInapp;
import com.evvolia.googleinappv4.GooglePurchaseCallback;
import com.evvolia.plugins.Reward;
import com.evvolia.plugins.RewardCallback;
import com.evvolia.util.GdprManager;
import com.evvolia.utils.GooglePlayService;
import com.evvolia.utils.JNIManager;

/**
 * The game's activity. Native code asks for Java work through JNIManager.send, which queues a
 * message on sendHandler; results go back to native code through JNIManager.
 */
public class AppActivity extends Activity implements GooglePurchaseCallback, RewardCallback
{
	/**
	 * Passed to GoogleInapp as its debug flag.
	 */
	public static boolean DEBUG = true;
	public static AppActivity Instance = null;

	static final String GAMEID = "nb";
	static final String GAMETYPE = "android";
	/**
	 * Product ids in the order native code indexes them: PURCHASE's int0 and the indices reported
	 * back are positions in this array, and prices are reported in this order.
	 */
	static final String[] PIDS = { "nb_gem_100", "nb_gem_550", "nb_gem_1200" };

	/**
	 * Messages between native code and Java; the native side uses the same ordinals. SIGNIN must
	 * stay first: GooglePlayService reads 0 as "no screen pending".
	 */
	public enum MESSAGE
	{
		SIGNIN,
		SIGNOUT,
		SHOW_ACHIEVEMENTS,
		SHOW_LEADERBOARDS,
		SHOW_LEADERBOARD,
		UNLOCK_ACHIEVEMENT,
		SET_STEPS_ACHIEVEMENT,
		SUBMIT_LEADERBOARD,
		/**
		 * LOAD_SAVEDGAME and the messages from PURCHASE_FINISHED on have no case in sendHandler's
		 * switch; they only carry results to native code.
		 */
		LOAD_SAVEDGAME,
		SAVE_SAVEDGAME,
		PURCHASE,
		SUBSCRIBE,
		CHECK_REWARD,
		PURCHASE_FINISHED,
		PURCHASE_CONSUMED,
		INAPP_CONSUME_FAILED,
		INAPP_PRICE_INFO,
		INAPP_FINISH_FAILED,
		REWARDED
	}

	/**
	 * Created in onCreate; the tests replace them through package access.
	 */
	GooglePlayService googlePlayService = null;
	GoogleInapp googleInapp = null;

	/**
	 * Runs on the main looper, so each service call below happens on the UI thread. Arguments
	 * arrive in the Bundle under str0, int0 and bytearray0, and a key that was not sent reads as
	 * null or 0.
	 */
	public Handler sendHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Ads and the other messages no Java code handles are only queued
			if (msg.what >= MESSAGE.values().length)
				return;

			Bundle data = msg.getData();
			String str0 = data.getString("str0");
			int int0 = data.getInt("int0");
			// msg.what is the ordinal: 10 selects PURCHASE, which calls googleInapp.purchase with
			// int0 as the product index.
			switch (MESSAGE.values()[msg.what])
			{
				// int0 is the MESSAGE ordinal of the screen to open after sign-in; 0 means none.
				case SIGNIN: googlePlayService.signIn(int0, data.getByteArray("bytearray0")); break;
				case SIGNOUT: googlePlayService.signOut(); break;
				case SHOW_ACHIEVEMENTS: googlePlayService.showAchievements(); break;
				case SHOW_LEADERBOARDS: googlePlayService.showLeaderboards(); break;
				case SHOW_LEADERBOARD: googlePlayService.showLeaderBoard(str0); break;
				case UNLOCK_ACHIEVEMENT: googlePlayService.unlockAchievement(str0); break;
				case SET_STEPS_ACHIEVEMENT: googlePlayService.setStepsAchievement(str0, int0); break;
				case SUBMIT_LEADERBOARD: googlePlayService.submitLeaderboard(str0, int0); break;
				case SAVE_SAVEDGAME: googlePlayService.saveSavedGame(str0); break;
				case PURCHASE: googleInapp.purchase(int0); break;
				case SUBSCRIBE: googleInapp.subscribe(str0); break;
				// The server's answer comes back through rewarded.
				case CHECK_REWARD: Reward.checkReward(GAMEID, str0, AppActivity.this); break;
				default: break;
			}
		}
	};

	/**
	 * Null until the first onCreate.
	 */
	public static Context getContext()
	{
		return Instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Instance = this;
		GdprManager.activity = this;

		googlePlayService = new GooglePlayService(this);
		// The activity is both the billing helper's host and its GooglePurchaseCallback.
		googleInapp = new GoogleInapp(this, GAMEID, GAMETYPE, PIDS, this, DEBUG);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		googlePlayService.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		googlePlayService.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both helpers in turn.
		googleInapp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		// Billing is shut down before super.onDestroy; InappTest expects no purchase message to
		// reach native code after destroy.
		googleInapp.onDestroy();
		super.onDestroy();
	}

	//=================================
	// GooglePurchaseCallback and RewardCallback: results back to native code
	//=================================
	@Override
	public void purchaseFinished(int inappIndex)
	{
		JNIManager.receiveInt(MESSAGE.PURCHASE_FINISHED.ordinal(), inappIndex);
	}

	@Override
	public void inappConsumeFailed()
	{
		JNIManager.receive(MESSAGE.INAPP_CONSUME_FAILED.ordinal());
	}

	@Override
	public void purchaseConsumed(int inappIndex)
	{
		JNIManager.receiveInt(MESSAGE.PURCHASE_CONSUMED.ordinal(), inappIndex);
	}

	@Override
	public void inappPriceInfo(String price)
	{
		// Going by the tests, price holds every product's price joined by '|' in PIDS order, for
		// example "$0.99|$4.99|$9.99".
		JNIManager.receiveChar(MESSAGE.INAPP_PRICE_INFO.ordinal(), price);
	}

	@Override
	public void inappFinishFailed()
	{
		JNIManager.receive(MESSAGE.INAPP_FINISH_FAILED.ordinal());
	}

	@Override
	public void rewarded(String result)
	{
		// The reward server's first line, or "-1", passed on as text.
		JNIManager.receiveChar(MESSAGE.REWARDED.ordinal(), result);
	}
}
