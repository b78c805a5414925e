/*
 * Cleans up a successful response body, forwards it to the parent handler, then parses it as JSON
 * for one of two onSuccess overloads, empty hooks meant for subclasses; parse errors go to
 * onFailure.
 */
package com.android.http;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHttpResponseHandler extends AsyncHttpResponseHandler
{

	public JsonHttpResponseHandler(Context context)
	{
		super(context);
	}

	public void onSuccess(Context context, JSONObject response)
	{

	}

	public void onSuccess(Context context, JSONArray response)
	{

	}

	@Override
	protected void handleSuccessMessage(String responseBody)
	{
		String tempBodyString = responseBody.replace("\r\n", "\n").trim();
		// Drops only a comma directly before a closing brace: {"a":1,} becomes {"a":1}, while
		// {"a":1, } is left as is.
		tempBodyString = tempBodyString.replace(",}", "}");
		super.handleSuccessMessage(tempBodyString);
		try
		{
			// An object body reaches the JSONObject overload and an array body the JSONArray one;
			// a body that is neither reaches onFailure.
			Object response = parseResponse(tempBodyString);
			if (response instanceof JSONObject)
				onSuccess(context, (JSONObject) response);
			else if (response instanceof JSONArray)
				onSuccess(context, (JSONArray) response);
			else
				onFailure(context, new JSONException("Not a JSON object or array: " + tempBodyString));
		}
		catch (JSONException e)
		{
			onFailure(context, e);
		}
	}

	protected Object parseResponse(String responseBody) throws JSONException
	{
		// nextValue reads a single value, so an empty body throws JSONException.
		return new JSONTokener(responseBody.replace(",}", "}")).nextValue();
	}
}
