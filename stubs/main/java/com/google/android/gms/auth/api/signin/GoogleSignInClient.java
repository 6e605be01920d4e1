package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Stand-in for Play Games' sign-in client: the sign-in screen, silent sign-in and sign-out. */
public class GoogleSignInClient
{
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	public Intent getSignInIntent()
	{
		return new Intent(ACTION_SIGN_IN);
	}

	public Task<GoogleSignInAccount> silentSignIn()
	{
		// Finished at once from the stored account, unlike Play services' background silent
		// sign-in.
		GoogleSignInAccount account = GoogleSignIn.signedIn;
		return new Task<GoogleSignInAccount>(account, account == null ? new Exception("Sign-in required") : null);
	}

	public Task<Void> signOut()
	{
		GoogleSignIn.signedIn = null;
		return new Task<Void>(null, null);
	}
}
