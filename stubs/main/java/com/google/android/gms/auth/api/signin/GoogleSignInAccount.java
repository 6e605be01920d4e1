package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in Play Games account: the player, and a server auth code made from it.
 */
public class GoogleSignInAccount
{
	public static final String SERVER_AUTH_CODE = "serverauth:";

	public final String player;

	GoogleSignInAccount(String player)
	{
		this.player = player;
	}

	public String getServerAuthCode()
	{
		return SERVER_AUTH_CODE + player;
	}
}
