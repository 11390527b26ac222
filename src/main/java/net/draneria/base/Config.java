/*
 * Process-wide settings held in static fields and mirrored into the private SharedPreferences file
 * named by tag. loadConfig must run first: it keeps the context, opens the preferences and reads
 * every persisted value into memory. Each setter then commits its value to the file before
 * updating the field. Getters return the in-memory copy, except getActFilter, which reads the file
 * directly. The FF click counter is the one value kept in memory only.
 */
package net.draneria.base;

import android.content.Context;
import android.content.SharedPreferences;

import net.draneria.model.help.reply.Result;
import net.draneria.model.member.Member;
import net.draneria.util.GsonHelper;

public class Config {
	public static final int atMaxPeople = 6;

	/**
	 * Alert modes for incoming messages; loadConfig defaults to MSG_ALERT_SOUND_VIB when none is
	 * stored.
	 */
	public static final int MSG_ALERT_SOUND_VIB = 1;
	public static final int MSG_ALERT_SOUND = 2;
	public static final int MSG_ALERT_VIB = 3;
	public static final int MSG_ALERT_NONE = 4;

	private static final String msgAlertTypeTag = "msgAlertType";


	private static class DefaultConfig {
		public String serverAddr;
		private String myDir;
	}

	private static DefaultConfig defaultConfig = new DefaultConfig();

	private static String pushUserId;
	private static String pushChannelId;
	private static String token;
	private static Member userInfo;
	private static Context mContext;
	private static SharedPreferences configSP;
	private static boolean firstRun;
	private static boolean hasNewVersion;
	private static long upgradeAlertTime;
	private static final String upgradeAlertTimeTag = "upgradeAlertTime";
	private static String chatToken;
	
	
	private static int msgAlertType ;

	public static final String tag = "config";
	
	public static Result newreplyResult ;	
	
	public static String hhhh = "1";	
	public static boolean ishow = false;
	public static String helpTopicsAction = "1";
	public static boolean isfromnew = false;

	private static int mFFClickTimes;

	public static void loadConfig(Context context) {
		mContext = context;
		// Every setter uses configSP, so calling one before this line has run throws
		// NullPointerException.
		configSP = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
		pushUserId = configSP.getString("pushUserId", "");
		// Goes through the setter while the in-memory value is still null, so on the first load
		// nothing is written back; the same holds for setToken below.
		setPushChannelId(configSP.getString("pushChannelId", ""));
		setToken(configSP.getString("token", ""));
		// The profile is stored as a JSON string and turned back into a Member with Gson.
		userInfo = GsonHelper.getGson().fromJson(
				configSP.getString("userInfo", ""), Member.class);
	 	firstRun = configSP.getBoolean("firstRun", true);
		hasNewVersion = configSP.getBoolean("hasNewVersion", false);
		upgradeAlertTime = configSP.getLong(upgradeAlertTimeTag, 0);
		msgAlertType = configSP.getInt(msgAlertTypeTag, MSG_ALERT_SOUND_VIB );
		chatToken =  configSP.getString("chatToken", null);
	}

	public static void setPushUserId(String pushUserId) {
		SharedPreferences.Editor editor = configSP.edit();
		editor.putString("pushUserId", pushUserId);
		editor.commit();
		Config.pushUserId = pushUserId;
	}

	public static String getPushChannelId() {
		return pushChannelId;
	}

	public static void setPushChannelId(String pushChannelId) {
		// Writes to the file only when a previous value is in memory and differs. With "a" held,
		// setPushChannelId("b") commits, a second "b" does not, and the field is updated in every
		// case.
		if (Config.pushChannelId != null
				&& !Config.pushChannelId.equals(pushChannelId)) {
			SharedPreferences.Editor editor = configSP.edit();
			editor.putString("pushChannelId", pushChannelId);
			editor.commit();
		}
		Config.pushChannelId = pushChannelId;
	}
	
	
	public static String getChatToken() {
		return chatToken;
	}

	public static void setChatToken(String chatToken) {
		SharedPreferences.Editor editor = configSP.edit();
		editor.putString("chatToken", chatToken);
		editor.commit();
		Config.chatToken = chatToken;
	}

	public static String getToken() {
		return token;
	}

	public static void setToken(String token) {
		// Same rule as setPushChannelId: a commit happens only when a held token exists and
		// changes.
		if (Config.token != null && !Config.token.equals(token)) {
			SharedPreferences.Editor editor = configSP.edit();
			editor.putString("token", token);
			editor.commit();
		}
		Config.token = token;
	}

	public static Member getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(Member userInfo) {
		SharedPreferences.Editor editor = configSP.edit();
		// Serialised with the same Gson instance that loadConfig uses to read it back.
		editor.putString("userInfo", GsonHelper.getGson().toJson(userInfo));
		editor.commit();
		Config.userInfo = userInfo;
	}

	public static void setFirstRun(boolean firstRun) {
		SharedPreferences.Editor editor = configSP.edit();
		editor.putBoolean("firstRun", firstRun);
		editor.commit();
		Config.firstRun = firstRun;
	}

	public static boolean getFirstRun() {
		return firstRun;
	}

	public static boolean isLogined() {
		// Logged in means a token other than the empty string and a non-null profile.
		return !getToken().equals("") && getUserInfo() != null;
	}

	public static void setHasNewVersion(boolean hasNewVersion) {
		SharedPreferences.Editor editor = configSP.edit();
		editor.putBoolean("hasNewVersion", hasNewVersion);
		editor.commit();
		Config.hasNewVersion = hasNewVersion;
	}

	public static boolean getHasNewVersion() {
		return hasNewVersion;
	}

	public static long getUpgradeAlertTime() {
		return upgradeAlertTime;
	}

	public static void setUpgradeAlertTime(long upgradeAlertTime) {
		SharedPreferences.Editor editor = configSP.edit();
		editor.putLong(upgradeAlertTimeTag, upgradeAlertTime);
		editor.commit();
		Config.upgradeAlertTime = upgradeAlertTime;
	}

	/**
	 * Not cached in a field; getActFilter reads the file on each call and returns "" when nothing
	 * was saved.
	 */
	public static void setActFilter(String actFilterStr) {
		SharedPreferences.Editor editor = configSP.edit();
		editor.putString("actFilter", actFilterStr);
		editor.commit();
	}

	public static String getActFilter() {
		return configSP.getString("actFilter", "");
	}

	public static int getFFClickTimes() {
		return mFFClickTimes;
	}

	public static void setFFClickTimes(int ffClickTimes) {
		// The counter lives only in memory and starts at 0 in each process.
		Config.mFFClickTimes = ffClickTimes;
	}

	public static void addFFOneClick() {
		++mFFClickTimes;
	}
	
	public static void setMsgAertType(int alertType){
		SharedPreferences.Editor editor = configSP.edit();
		editor.putInt(msgAlertTypeTag, alertType);
		editor.commit();
		// The value is committed first, then the in-memory mode is updated, like the other
		// setters.
		msgAlertType = alertType;
	}
	
	public static int getMsgAlertType(){
		return msgAlertType;
	};

}
