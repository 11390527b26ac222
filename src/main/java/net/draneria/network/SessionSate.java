/*
 * Keeps the login session as the server's PHPSESSID cookie, saved as JSON in Config's token,
 * together with the Member in Config's user info. init rebuilds the REST client and puts a saved
 * cookie back into its cookie store, so it must run before the other methods here and before any
 * request. login expects the login request to have already filled the cookie store; logout clears
 * the Config values and the cookies.
 */
package net.draneria.network;

import android.util.Log;

import com.baidu.android.pushservice.PushManager;

import net.draneria.JYApplication;
import net.draneria.base.Config;
import net.draneria.base.Env;
import net.draneria.base.ISessionState;
import net.draneria.model.member.Member;
import net.draneria.util.GsonHelper;

import org.androidannotations.annotations.EBean;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

@EBean
public class SessionSate implements ISessionState {
	private static final String TAG = SessionSate.class.getSimpleName();

	@Override
	public void logout() {
		Config.setToken("");
		Config.setUserInfo(null);
		Config.setPushChannelId("");
		Config.setPushUserId("");
		Config.setChatToken(null);

		RestClientProxy.getHttpClient().getCookieStore().clear();
	}

	@Override
	public boolean login(Object userInfo) {
		boolean flag = false;
		Member member = (Member) userInfo;
		
		Log.i(TAG,RestClientProxy.getHttpClient().getCookieSpecs().toString());
		CookieStore cookieStore = RestClientProxy.getHttpClient().getCookieStore();
		if (Env.isDebug()) {
			Log.i(TAG, "size:" + cookieStore.getCookies());
		}
		// Each PHPSESSID cookie found is serialized with Gson into the token, so when several
		// match, the last one wins.
		for (Cookie cookie : cookieStore.getCookies()) {
			Log.i(TAG, cookie.getName() + " " + cookie.getPath() + " " + cookie.getDomain()
					+ " " + cookie.getExpiryDate());
			
			if(cookie.getName().equals("PHPSESSID")){
				Config.setToken(GsonHelper.getGson().toJson(cookie));
			}
		}

		// 用户登录成功后启动百度云推送程序
		if (member != null) {
			PushManager.startWork(JYApplication.getInstance(), 0, "YOUR_BAIDU_PUSH_API_KEY");
			// A null member returns false without storing user info. A token saved above stays in
			// Config, yet isLogin still reports false.
			Config.setUserInfo(member);
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean isLogin() {
		// Both parts are needed: an empty token or missing user info means logged out.
		if ("".equals(Config.getToken()) || Config.getUserInfo() == null) {
			return false;
		}
		return true;
	}

	@Override
	public void init() {
		// This builds a new handler and HTTP client, so cookies held by an earlier client are lost
		// before the saved one is restored.
		RestClientProxy.createRestClient();
		if(!Config.getToken().equals("")){
			// Deserializes the JSON written by login back into a cookie and makes it the only
			// entry in the store.
			BasicClientCookie cookie=GsonHelper.getGson().fromJson(Config.getToken(), BasicClientCookie.class);
			RestClientProxy.getHttpClient().getCookieStore().clear();
			RestClientProxy.getHttpClient().getCookieStore().addCookie(cookie );
		}
	}

}
