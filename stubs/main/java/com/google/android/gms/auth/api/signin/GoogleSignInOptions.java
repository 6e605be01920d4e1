package com.google.android.gms.auth.api.signin;

/** Stand-in for the sign-in options: the stand-in's accounts always carry a server auth code. */
public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

	public static final class Builder
	{
		public Builder(GoogleSignInOptions options)
		{
		}

		public Builder requestServerAuthCode(String serverClientId)
		{
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions();
		}
	}
}
