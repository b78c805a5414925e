/*
 * Every send method wraps one callback in a Runnable posted to a Handler on the main looper. Posts
 * made one after another from the same worker thread keep their order, so the callbacks run in the
 * order AsyncHttpClient sends them.
 */
package com.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Callbacks of one AsyncHttpClient request, all run on the main thread in this order:
 * onStart, then handleSuccessMessage (which calls onSuccess) or onFailure, then onFinish.
 */
public class AsyncHttpResponseHandler
{
	protected Context context;
	/**
	 * Bound to the main looper at construction, so the handler object may be built on any thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncHttpResponseHandler(Context context)
	{
		// This context, not the one given to AsyncHttpClient.post, is what the callbacks receive.
		this.context = context;
	}

	public void onStart(Context context)
	{

	}

	public void onFinish(Context context)
	{

	}

	public void onSuccess(String content)
	{

	}

	public void onFailure(Context context, Throwable error)
	{

	}

	// Receives the reply body (UTF-8 text).
	protected void handleSuccessMessage(String responseBody)
	{
		// Subclasses may override this to work on the raw body first; onSuccess then runs only if
		// they call up.
		onSuccess(responseBody);
	}

	// Called by AsyncHttpClient on its worker thread; each posts to the main thread.

	void sendStartMessage()
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				onStart(context);
			}
		});
	}

	void sendSuccessMessage(final String responseBody)
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleSuccessMessage(responseBody);
			}
		});
	}

	void sendFailureMessage(final Throwable error)
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				onFailure(context, error);
			}
		});
	}

	void sendFinishMessage()
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				onFinish(context);
			}
		});
	}
}
