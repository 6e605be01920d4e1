package com.google.firebase.auth;

/** Stand-in for a Firebase user. */
public class FirebaseUser
{
	private final String uid;

	FirebaseUser(String uid)
	{
		this.uid = uid;
	}

	public String getUid()
	{
		return uid;
	}
}
