package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' Task: the outcome of a call, a result or a failure. The
 * stand-ins finish their work before they hand a Task out; its listeners run on the main thread.
 */
public class Task<TResult>
{
	private final TResult result;
	private final Exception exception;

	public Task(TResult result, Exception exception)
	{
		this.result = result;
		this.exception = exception;
	}

	public boolean isComplete()
	{
		return true;
	}

	public boolean isSuccessful()
	{
		return exception == null;
	}

	public TResult getResult()
	{
		if (exception != null)
			throw new IllegalStateException(exception);
		return result;
	}

	private Task<TResult> later(Runnable listener)
	{
		new Handler(Looper.getMainLooper()).post(listener);
		return this;
	}

	public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener)
	{
		return later(() -> listener.onComplete(this));
	}

	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener)
	{
		return addOnCompleteListener(listener);
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener)
	{
		return exception != null ? this : later(() -> listener.onSuccess(result));
	}

	public Task<TResult> addOnFailureListener(final OnFailureListener listener)
	{
		return exception == null ? this : later(() -> listener.onFailure(exception));
	}
}
