package com.google.firebase.storage;

/** Stand-in for a Cloud Storage failure, with Firebase's error codes. */
public class StorageException extends Exception
{
	public static final int ERROR_UNKNOWN = -13000;
	public static final int ERROR_OBJECT_NOT_FOUND = -13010;

	private final int errorCode;

	StorageException(int errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
