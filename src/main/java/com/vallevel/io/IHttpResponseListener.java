/*
 * Callback pair for HttpClientService: for each queued request exactly one method runs, on the
 * service's response handler thread.
 */
package com.vallevel.io;

import java.util.HashMap;

/**
 * Receives the outcome of a request made through HttpClientService.
 */
public interface IHttpResponseListener {

	/** The response headers by name, and the body as text. */
	public void onReceiveResponse(HashMap<String, String> p_Headers, String p_ResponseString);

	public void onHttpRequestError(Exception p_Exception);
}
