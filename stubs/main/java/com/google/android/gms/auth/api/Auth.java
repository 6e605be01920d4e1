package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * Stand-in for Google Play services' Auth entry point: reads the sign-in screen's answer.
 */
public final class Auth
{
	public static final SignInApi GoogleSignInApi = new SignInApi();

	public static final class SignInApi
	{
		/** No answer gives null; an answer naming no player (cancelled) gives a failed result. */
		public GoogleSignInResult getSignInResultFromIntent(Intent data)
		{
			if (data == null)
				return null;
			return new GoogleSignInResult(GoogleSignIn.signIn(data.getStringExtra(GoogleSignIn.EXTRA_PLAYER)));
		}
	}
}
