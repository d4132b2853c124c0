/*
 * Runs each GET on a pool worker, reads the whole body and the first value of every named response
 * header, then posts either that result or the caught exception through one Handler, so listener
 * callbacks never run on a worker. The URI is parsed on the caller's thread, so a malformed URL
 * throws from submitRequest and never reaches the listener. Every later failure, such as a refused
 * connection or a read error, arrives as onHttpRequestError.
 */
package com.vallevel.io;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends HTTP GET requests on its own worker threads and hands each outcome to the listener on the
 * response handler's thread (the main thread when none is given). Redirects are not followed, so a
 * caller reads Location itself. The JVM's proxy settings (http.proxyHost, http.proxyPort) apply.
 */
public class HttpClientService {

	/**
	 * Core and maximum size are both the worker count, so requests beyond that wait in the
	 * unbounded queue instead of starting more threads.
	 */
	private final ThreadPoolExecutor workers;
	private final Handler responseHandler;

	public HttpClientService(int p_WorkerCount, Handler p_ResponseHandler) {
		// idle workers end, so a screen that is gone leaves no thread behind
		workers = new ThreadPoolExecutor(p_WorkerCount, p_WorkerCount, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		workers.allowCoreThreadTimeOut(true);
		// A null handler falls back to the main looper, so callers on any thread get their
		// callbacks on the main thread.
		responseHandler = p_ResponseHandler != null ? p_ResponseHandler : new Handler(Looper.getMainLooper());
	}

	public void submitRequest(String p_Url, IHttpResponseListener p_Listener) throws URISyntaxException {
		// The same as the three-argument form with no extra request headers.
		submitRequest(p_Url, null, p_Listener);
	}

	public void submitRequest(String p_Url, final HashMap<String, String> p_Headers,
			final IHttpResponseListener p_Listener) throws URISyntaxException {
		// Parsed here, before the task is queued, so a URISyntaxException reaches the caller at
		// once rather than the listener.
		final URI t_Uri = new URI(p_Url);
		workers.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection t_Connection = (HttpURLConnection) t_Uri.toURL().openConnection();
					// With redirects off, a 3xx answer is the response itself, and its Location
					// header lands in the map handed to the listener.
					t_Connection.setInstanceFollowRedirects(false);
					if (p_Headers != null) {
						for (Map.Entry<String, String> t_Header : p_Headers.entrySet()) {
							t_Connection.setRequestProperty(t_Header.getKey(), t_Header.getValue());
						}
					}
					// Codes below 400, 3xx included, read the normal stream and 400 or above the
					// error stream; the loop's null check turns a missing body into an empty
					// string.
					InputStream t_Body = t_Connection.getResponseCode() < 400 ? t_Connection.getInputStream()
							: t_Connection.getErrorStream();
					ByteArrayOutputStream t_Read = new ByteArrayOutputStream();
					byte[] t_Buffer = new byte[4096];
					for (int t_Count; t_Body != null && (t_Count = t_Body.read(t_Buffer)) != -1;) {
						t_Read.write(t_Buffer, 0, t_Count);
					}
					// Decoded as UTF-8 whatever charset the server declares.
					final String t_Response = t_Read.toString("UTF-8");
					final HashMap<String, String> t_Headers = new HashMap<String, String>();
					// The status line comes under a null key and is skipped; a header sent several
					// times keeps only its first listed value.
					for (Map.Entry<String, List<String>> t_Header : t_Connection.getHeaderFields().entrySet()) {
						if (t_Header.getKey() != null) {
							t_Headers.put(t_Header.getKey(), t_Header.getValue().get(0));
						}
					}
					t_Connection.disconnect();
					responseHandler.post(new Runnable() {
						public void run() {
							p_Listener.onReceiveResponse(t_Headers, t_Response);
						}
					});
				} catch (final Exception e) {
					// Any exception from connecting, reading or collecting headers is handed over
					// unchanged, still on the response handler's thread.
					responseHandler.post(new Runnable() {
						public void run() {
							p_Listener.onHttpRequestError(e);
						}
					});
				}
			}
		});
	}
}
