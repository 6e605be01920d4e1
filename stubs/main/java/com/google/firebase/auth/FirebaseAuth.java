package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Authentication: signs in with a Play Games credential, whose server auth
 * code names the player; the user's uid is that player.
 */
public class FirebaseAuth
{
	private static final FirebaseAuth instance = new FirebaseAuth();

	private FirebaseUser currentUser = null;

	public static FirebaseAuth getInstance()
	{
		return instance;
	}

	public Task<AuthResult> signInWithCredential(AuthCredential credential)
	{
		String code = credential.serverAuthCode;
		if (code == null || !code.startsWith(GoogleSignInAccount.SERVER_AUTH_CODE))
			return new Task<AuthResult>(null, new IllegalArgumentException("Invalid Play Games server auth code"));
		currentUser = new FirebaseUser(code.substring(GoogleSignInAccount.SERVER_AUTH_CODE.length()));
		return new Task<AuthResult>(new AuthResult(), null);
	}

	public FirebaseUser getCurrentUser()
	{
		return currentUser;
	}

	public void signOut()
	{
		currentUser = null;
	}
}
