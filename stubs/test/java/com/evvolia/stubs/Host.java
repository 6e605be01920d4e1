package com.evvolia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.firebase.auth.FirebaseAuth;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device side of the stand-ins under Robolectric: a fresh device (nobody signed in, the Play
 * Store stand-in installed), AppActivity started as Android starts it, and the person who
 * answers the screens the app opens.
 */
public class Host
{
	public final PlayStore store;
	public final List<String> screens = new ArrayList<String>();
	public ActivityController<AppActivity> controller;
	public AppActivity activity;

	public Host() throws IOException
	{
		NativeGame.calls.clear();
		GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
		FirebaseAuth.getInstance().signOut();
		store = PlayStore.install();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	public AppActivity launch()
	{
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	public void destroy()
	{
		controller.pause().stop().destroy();
		idle();
	}

	/**
	 * Answers each screen the app opened: sign-in signs in the player (null cancels it), the
	 * store's purchase screen answers as the store does (unpaid); other screens are shown.
	 */
	public void answerScreens(String player)
	{
		idle();
		ShadowActivity shadow = shadowOf(activity);
		for (ShadowActivity.IntentForResult screen; (screen = shadow.getNextStartedActivityForResult()) != null; idle())
		{
			String action = screen.intent.getAction();
			if (GoogleSignInClient.ACTION_SIGN_IN.equals(action))
			{
				Intent answer = new Intent().putExtra(GoogleSignIn.EXTRA_PLAYER, player);
				shadow.callOnActivityResult(screen.requestCode, player == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
			}
			else if (PlayStore.ACTION_PURCHASE.equals(action))
				shadow.callOnActivityResult(screen.requestCode, Activity.RESULT_CANCELED, store.answerUnpaid());
			else
			{
				screens.add(action + " shows " + screen.intent.getStringExtra(Games.EXTRA_SHOWS));
				System.out.println("screen: " + screens.get(screens.size() - 1));
			}
		}
	}

	/** For a test's own call only: the player pays at the store's purchase screen the app opened. */
	public void pay()
	{
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).callOnActivityResult(screen.requestCode, Activity.RESULT_OK, store.pay());
		idle();
	}
}
