/*
 * Holds one shared dynamic proxy of MyRestClient and its RestClientInvocationHandler in static
 * fields. createRestClient must run first, as SessionSate.init does; until then the getters
 * dereference a null handler. Each getRestClient call stores the context on the shared handler and
 * sets the progress flag for the calling thread, then returns the same proxy. The no-argument form
 * passes null and false.
 */
package net.draneria.network;

import android.app.Activity;

import java.lang.reflect.Proxy;

import org.apache.http.impl.client.DefaultHttpClient;

public class RestClientProxy {
	private static MyRestClient businessRest;
	private static RestClientInvocationHandler invocationHandler;

	public static MyRestClient getRestClient(Activity context) {
		return getRestClient(context, true);
	}
	
	public static void createRestClient(){
		invocationHandler = new RestClientInvocationHandler();
		businessRest = (MyRestClient) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
				new Class<?>[] { MyRestClient.class }, invocationHandler);
	}

	public static MyRestClient getRestClient(Activity context, boolean showProgress) {
		invocationHandler.setContext(context);
		invocationHandler.setShowProgress(showProgress);
		return businessRest;
	}

	public static MyRestClient getRestClient() {
		return getRestClient(null, false);
	}

	/**
	 * Exposes the Apache client behind the request factory so SessionSate can read and restore its
	 * cookie store.
	 */
	public static DefaultHttpClient getHttpClient() {
		return (DefaultHttpClient) invocationHandler.getRequestFactory().getHttpClient();
	}
}
