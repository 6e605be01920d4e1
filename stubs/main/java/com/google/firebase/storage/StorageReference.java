package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Stand-in for a Cloud Storage object: a file of its bucket's folder (see FirebaseStorage). */
public class StorageReference
{
	private final File file;

	StorageReference(File file)
	{
		this.file = file;
	}

	public StorageReference child(String path)
	{
		return new StorageReference(new File(file, path));
	}

	public Task<byte[]> getBytes(long maxDownloadSizeBytes)
	{
		if (!file.isFile())
			return new Task<byte[]>(null, new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist"));
		if (file.length() > maxDownloadSizeBytes)
			return new Task<byte[]>(null, new StorageException(StorageException.ERROR_UNKNOWN, "Object is larger than the maximum allowed size"));
		try
		{
			// Reads the whole local file at once and hands back a finished task, where Firebase
			// downloads in the background and finishes later.
			return new Task<byte[]>(Files.readAllBytes(file.toPath()), null);
		}
		catch (IOException e)
		{
			return new Task<byte[]>(null, new StorageException(StorageException.ERROR_UNKNOWN, e.toString()));
		}
	}

	public UploadTask putBytes(byte[] bytes)
	{
		try
		{
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), bytes);
			return new UploadTask(null);
		}
		catch (IOException e)
		{
			return new UploadTask(new StorageException(StorageException.ERROR_UNKNOWN, e.toString()));
		}
	}
}
