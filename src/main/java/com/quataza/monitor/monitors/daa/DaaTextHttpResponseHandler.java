/*
 * Routes both outcomes of a loopj text HTTP request into one onResponse method for subclasses to
 * override; the throwable argument is null on success.
 */
package com.quataza.monitor.monitors.daa;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class DaaTextHttpResponseHandler extends TextHttpResponseHandler {
	public DaaTextHttpResponseHandler(){
		
	}
	
	/**
	 * Does nothing by default, so a handler that does not override it ignores every response.
	 */
	public void onResponse(int statusCode, Header[] headers,String responseString, Throwable throwable)
	{}

	/**
	 * Forwards a successful response to onResponse without an error.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString)
	{
		onResponse(statusCode, headers, responseString, null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
	{
       onResponse(statusCode, headers, responseString,throwable);
	}
}
