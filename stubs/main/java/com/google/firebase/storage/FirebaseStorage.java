package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Cloud Storage for Firebase: a bucket is a folder on this machine, under the
 * folder the system property firebase.storage.dir names (target/cloud-storage by default).
 */
public class FirebaseStorage
{
	private final String bucket;

	private FirebaseStorage(String bucket)
	{
		this.bucket = bucket;
	}

	public static FirebaseStorage getInstance(String url)
	{
		return new FirebaseStorage(url.replaceFirst("^gs://", ""));
	}

	public StorageReference getReference()
	{
		return new StorageReference(new File(System.getProperty("firebase.storage.dir", "target/cloud-storage"), bucket));
	}
}
