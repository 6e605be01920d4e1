package com.google.firebase.auth;

/** Stand-in for Firebase's Play Games provider: turns a server auth code into a credential. */
public class PlayGamesAuthProvider
{
	public static AuthCredential getCredential(String serverAuthCode)
	{
		return new AuthCredential(serverAuthCode);
	}
}
