/*
 * Each post call queues one task on a pool shared by this client. The task runs the request with a
 * single shared HttpClient and reads the whole body. It then picks success or failure from the
 * status and passes the outcome to the handler's send methods, which forward it to the main
 * thread. Start is sent before the request goes out and finish is sent from a finally block, so
 * finish follows the outcome even when the request throws.
 */
package com.android.http;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import android.content.Context;

/**
 * Runs POST requests with Apache HttpClient on a worker thread and reports to an
 * AsyncHttpResponseHandler on the main thread: onStart, then the body (read as UTF-8) to
 * handleSuccessMessage or, for an I/O error or a status of 300 and above, onFailure, then onFinish.
 * The Context arguments are the callers' (the handler carries the one its callbacks get).
 */
public class AsyncHttpClient
{
	/**
	 * Shared by all requests of this client and used from several pool threads at once.
	 */
	private final CloseableHttpClient httpClient = HttpClients.createDefault();
	/**
	 * A cached pool starts a new thread when none is idle, so a slow request does not hold back
	 * the next post.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	public AsyncHttpClient()
	{
	}

	// Posts entity to url with the given Content-Type.
	public void post(Context context, String url, HttpEntity entity, String contentType,
			AsyncHttpResponseHandler responseHandler)
	{
		HttpPost request = new HttpPost(url);
		if (entity != null) {
			request.setEntity(entity);
		}
		if (contentType != null) {
			request.setHeader("Content-Type", contentType);
		}
		sendRequest(request, responseHandler);
	}

	// Sends a prepared request (its headers kept) with entity as its body; entity may be null.
	public void post(Context context, HttpUriRequest request, HttpEntity entity,
			AsyncHttpResponseHandler responseHandler)
	{
		// A request that cannot carry a body, such as a GET, is sent without the entity.
		if (entity != null && request instanceof HttpEntityEnclosingRequest) {
			((HttpEntityEnclosingRequest) request).setEntity(entity);
		}
		sendRequest(request, responseHandler);
	}

	private void sendRequest(final HttpUriRequest request, final AsyncHttpResponseHandler responseHandler)
	{
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				responseHandler.sendStartMessage();
				try {
					CloseableHttpResponse response = httpClient.execute(request);
					try {
						StatusLine status = response.getStatusLine();
						HttpEntity body = response.getEntity();
						// The body is read to the end before the status check, so the response
						// closes with its content consumed. UTF-8 applies only when the reply
						// names no charset. A reply without an entity counts as an empty string.
						String text = body == null ? "" : EntityUtils.toString(body, "UTF-8");
						// Example: a 404 reply reports an HttpResponseException with 404 and its
						// reason phrase, and its body text is dropped.
						if (status.getStatusCode() >= 300) {
							responseHandler.sendFailureMessage(
									new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
						} else {
							responseHandler.sendSuccessMessage(text);
						}
					} finally {
						response.close();
					}
				} catch (IOException | RuntimeException e) {
					// Also a malformed URL (IllegalArgumentException/IllegalStateException).
					responseHandler.sendFailureMessage(e);
				} finally {
					responseHandler.sendFinishMessage();
				}
			}
		});
	}
}
