package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/** Stand-in for a Cloud Storage upload, finished when handed out. */
public class UploadTask extends Task<UploadTask.TaskSnapshot>
{
	public static class TaskSnapshot
	{
	}

	UploadTask(StorageException failure)
	{
		super(failure == null ? new TaskSnapshot() : null, failure);
	}
}
