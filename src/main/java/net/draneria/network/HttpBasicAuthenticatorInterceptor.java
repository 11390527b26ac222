/*
 * Spring REST interceptor that, when Env.isDebug() is true, logs each request's URI, method, body
 * and headers, runs the request, then logs the response headers, status and body before returning
 * the response unchanged. Outside debug mode it writes one info line and passes the request
 * straight through. It is registered on MyRestClient, so every endpoint call goes through it.
 */
package net.draneria.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.draneria.base.Env;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class HttpBasicAuthenticatorInterceptor implements ClientHttpRequestInterceptor {
	final String TAG = "HttpBasicAuthenticationInterceptor";

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		Log.i(TAG, "测试");
		// Returning early keeps release builds from building log strings or reading the response
		// body.
		if (!Env.isDebug()) {
			return execution.execute(request, body);
		}
		Log.d(TAG, "To     : " + request.getURI());
		Log.d(TAG, "Method : " + request.getMethod().name());
		Log.d(TAG, "Data   : " + new String(body));

		for (Object key : request.getHeaders().keySet()) {
			Log.d(TAG, "Request Header <" + key + ">: " + request.getHeaders().get(key));
		}

		Log.d(TAG, "------------------------------------");

		ClientHttpResponse response = execution.execute(request, body);

		for (Object key : response.getHeaders().keySet()) {
			Log.d(TAG, "Response Header <" + key + ">: " + response.getHeaders().get(key));
		}

		if (response != null) {
			Log.d(TAG, "Response: " + response.getStatusCode());
			// Reading the body here works because RestClientInvocationHandler wraps the request
			// factory in BufferingClientHttpRequestFactory, so the message converter can read the
			// same body again afterwards.
			if (response.getBody() != null) {
				Log.d(TAG, "Response: " + convertStreamToString(response.getBody()));
			}
		} else {
			Log.d(TAG, "Response: " + response);
		}

		return response;
	}

	/**
	 * Joins the lines with their separators dropped, so a body of "a\nb" logs as "ab", and an
	 * empty stream gives "".
	 */
	String convertStreamToString(InputStream is) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String ret = "";

		while (true) {
			String temp = br.readLine();

			if (temp == null) {
				break;
			}
			ret += temp;

		}

		return ret;
	}
}
