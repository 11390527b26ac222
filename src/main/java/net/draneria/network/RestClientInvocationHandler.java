/*
 * Dynamic-proxy handler that sits between callers and the MyRestClient_ instance it owns. Its
 * constructor configures that client once. Each API call then may show a progress indicator,
 * invokes the real method, turns exceptions into an on-screen message, and reads the result's
 * success, msg and code fields by reflection, returning null for any failed call. Calls from the
 * four configuration interfaces skip all of this. Every caller shares the Msg helper and the
 * client, while the progress flag is kept per thread.
 */
package net.draneria.network;

import android.app.Activity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import net.draneria.JYApplication;
import net.draneria.base.Env;
import net.draneria.base.Msg;
import net.draneria.util.ReflectionsUtils2;

import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientHeaders;
import org.androidannotations.api.rest.RestClientRootUrl;
import org.androidannotations.api.rest.RestClientSupport;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class RestClientInvocationHandler implements InvocationHandler {
	private static final String TAG = "RestClientInvocationHandler";

	private Msg msg;
	private MyRestClient myRestClient;
	private HttpComponentsClientHttpRequestFactory requestFactory;

	/**
	 * Per-thread flag: setShowProgress and the call that follows must run on the same thread. On
	 * any other thread get() returns null and no progress is shown.
	 */
	private ThreadLocal<Boolean> hasProgress = new ThreadLocal<Boolean>();

	public RestClientInvocationHandler() {
		msg = new Msg();
		myRestClient = new MyRestClient_();
		RestTemplate rt = myRestClient.getRestTemplate();
		requestFactory = new HttpComponentsClientHttpRequestFactory();
		// Buffering lets the debug interceptor read the response body and the converter read it
		// again.
		rt.setRequestFactory(new BufferingClientHttpRequestFactory(requestFactory));
		// Only endpoints marked @RequiresHeader("Content-Type") send this header; those are the
		// multipart uploads.
		myRestClient.setHeader("Content-Type", "multipart/form-data");
		// Overrides the root URL written in MyRestClient's @Rest annotation.
		myRestClient.setRootUrl(Env.getServerAddr());
		// On a client exception this hides any progress shown for the current thread's call and
		// shows a generic communication error.
		myRestClient.setRestErrorHandler(new RestErrorHandler() {

			@Override
			public void onRestClientExceptionThrown(RestClientException e) {
				e.printStackTrace();
				if (hasProgress != null && hasProgress.get() != null && hasProgress.get() && msg != null) {
					msg.hideProgress();
				}

				msg.showMessage("无法与服务器正常通信！");
			}
		});
	}
	
	public void setContext(Activity context) {
		msg.setContext(context);
	}

	public void setShowProgress(boolean showProgress) {
		this.hasProgress.set(showProgress);
	}

	public HttpComponentsClientHttpRequestFactory getRequestFactory() {
		return requestFactory;
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object returnValue = null;

		Class<?> methodClass = method.getDeclaringClass();
		// configuration calls go straight to the generated client
		if (methodClass.equals(RestClientErrorHandling.class) || methodClass.equals(RestClientRootUrl.class)
				|| methodClass.equals(RestClientSupport.class) || methodClass.equals(RestClientHeaders.class)) {
			// Setters and getters such as setRootUrl or getRestTemplate get no progress display,
			// error handling or result check.
			returnValue = method.invoke(myRestClient, args);
			return returnValue;
		}

		returnValue = null;
		if (hasProgress != null && hasProgress.get() != null && hasProgress.get() && msg != null) {
			msg.showProgress();
		}
		// A failure leaves returnValue null, so the caller receives null just as it does for an
		// unsuccessful result.
		try {
			returnValue = method.invoke(myRestClient, args);
		} catch (Exception e) {
			e.printStackTrace();
			if (Boolean.TRUE.equals(hasProgress.get())) {
				msg.hideProgress();
			}

			msg.showMessage("无法与服务器正常通信！");
		}

		if (hasProgress != null && hasProgress.get() != null && hasProgress.get() && msg != null) {
			msg.hideProgress();
		}
		// Every non-null result must expose a success field, and any value other than Boolean true
		// counts as failure.
		if (returnValue != null) {
			Object success = ReflectionsUtils2.get(returnValue, "success");
			if (!success.equals(true)) {
				String message = (String) ReflectionsUtils2.get(returnValue, "msg");
				Object code = ReflectionsUtils2.get(returnValue, "code");
				if (code != null) {
					// Codes 701 and 702 open application dialogs and clear the message, so no
					// second message appears. Code 700 calls showNoLogin and still shows the
					// message below. Example: success=false with code=702 returns null after only
					// showNoScore.
					if (code.equals(701)) {
						JYApplication.getInstance().showNoLevel(message);
						message = null;
					} else if (code.equals(702)) {
						JYApplication.getInstance().showNoScore(message);
						message = null;
					} else if (code.equals(700)) {
						JYApplication.getInstance().showNoLogin(message);
					}
				}

				// The caller never sees the failed result object, only null.
				returnValue = null;

				if (message != null && msg != null) {
					msg.showMessage(message);
				}
			}
		}

		return returnValue;
	}
}
