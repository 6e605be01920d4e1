package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Play Games sign-in: one player at a time is signed in on this device, and every
 * call gets the same account object until the next interactive sign-in or sign-out.
 */
public final class GoogleSignIn
{
	/** The sign-in screen's answer names the player who signed in under this key. */
	public static final String EXTRA_PLAYER = "player";

	static GoogleSignInAccount signedIn = null;

	public static GoogleSignInAccount signIn(String player)
	{
		if (player == null)
			return null;
		signedIn = new GoogleSignInAccount(player);
		return signedIn;
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context)
	{
		return signedIn;
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient();
	}
}
