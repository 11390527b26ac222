/*
 * Singleton AndroidAnnotations bean implementing RestErrorHandler that logs each REST client
 * exception's message at error level and does not rethrow it.
 */
package net.draneria.network;

import android.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.RestClientException;

@EBean(scope = EBean.Scope.Singleton)
public class MyErrorHandler implements RestErrorHandler {

	@Override
	public void onRestClientExceptionThrown(RestClientException e) {

		Log.e("MyErrorHandler", e.getMessage());
	}
}
