package net.draneria.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.base.Config;
import net.draneria.model.DataWrapper;
import net.draneria.network.RestClientProxy;
import net.draneria.push.RegisterService_;
import net.draneria.standin.StandInServer;
import net.draneria.ui.MainActivity_;
import net.draneria.ui.SplashActivity_;
import net.draneria.ui.activity.ActivityAct_;
import net.draneria.view.MultiSelectSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs before every test so each one starts from a restarted app with the first-run flag
	 * cleared.
	 */
	@Before
	public void newProcess() {
		TestApp.restart();
		Config.setFirstRun(false);
	}

	/**
	 * Returns the latest dialog's message text only while that dialog is showing. It gives null
	 * when there is no dialog, when the dialog is hidden, or when it has no standard message view.
	 * The cast assumes the latest dialog is an AlertDialog.
	 */
	static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Clicks the latest dialog's positive button (the dialog hands the click on through the looper). */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Polls until the showing dialog's message equals the given text; the same text also labels
	 * the wait in TestApp.waitFor.
	 */
	static void waitForDialog(final String message) {
		TestApp.waitFor(message, () -> message.equals(dialogMessage()));
	}

	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** The screen that act's click on the view id starts. */
	static <T extends Activity> T open(Activity act, int id, Class<T> screen) {
		// Clicks the view and takes the intent it started, asserting the intent targets the
		// expected class. It then builds and sets up that activity from the same intent, so any
		// extras reach the new screen.
		act.findViewById(id).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void logInStoresTheSessionAndOpensTheMainScreen() {
		// First attempt uses a wrong password: the login must fail with the server's toast and
		// leave the screen open.
		final LoginActivity_ act = Robolectric.setupActivity(LoginActivity_.class);
		((EditText) act.findViewById(R.id.login_username)).setText("xiaoyu");
		((EditText) act.findViewById(R.id.login_password)).setText("wrong");
		act.findViewById(R.id.login_button).performClick();
		TestApp.waitFor("the server's message", new TestApp.Condition() {
			public boolean holds() {
				return "密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// the progress dialog cancelled as soon as it shows: the login goes on
		((EditText) act.findViewById(R.id.login_password)).setText("123456");
		// Second attempt uses the correct password.
		act.findViewById(R.id.login_button).performClick();
		TestApp.waitFor("the progress dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().cancel();
		// The login screen finishing is the signal that login completed; the next started activity
		// must then be the main screen.
		TestApp.waitFor("the main screen", new TestApp.Condition() {
			public boolean holds() {
				return act.isFinishing();
			}
		});
		Intent main = shadowOf(act).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
		// The stored token carries the PHP session cookie, and the user info saved with it names
		// the logged-in user.
		assertTrue(Config.getToken().contains("PHPSESSID"));
		assertEquals("xiaoyu", Config.getUserInfo().getUsername());

		// a new start of the app with the stored token goes straight on and sends the cookie again
		TestApp.newProcess();
		// After a new process, the splash screen reads the stored token and starts the main screen
		// directly. A non-null result from getChatToken shows the server accepted the resent
		// cookie as a live session.
		Activity splash = Robolectric.setupActivity(SplashActivity_.class);
		assertEquals(MainActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(DataWrapper.unwrap(RestClientProxy.getRestClient().getChatToken()));
	}

	@Test
	public void registerStoresTheMemberAndTheLoginScreenShowsTheName() {
		// The controller is kept so the login screen can later receive the intent the register
		// screen starts.
		ActivityController<LoginActivity_> login = Robolectric.buildActivity(LoginActivity_.class).setup();
		RegisterAct_ act = open(login.get(), R.id.to_register, RegisterAct_.class);
		// Member count taken before any attempt, so the rejected attempt can be shown to store
		// nothing.
		int members = TestApp.server.store.list("members").size();
		// An empty form is refused first with the empty-username dialog.
		act.findViewById(R.id.to_register).performClick();
		waitForDialog("用户名不能为空");
		type(act, R.id.etUserName, "xiaoming");
		type(act, R.id.etPassword1, "abc123");
		type(act, R.id.etPassword2, "abc124");
		type(act, R.id.etEmail, "xiaoming@example.com");
		type(act, R.id.etQQ, "10009");
		act.findViewById(R.id.to_register).performClick();
		// Differing passwords are refused with a dialog and no member is added, so the count stays
		// the same.
		waitForDialog("两次输入密码不一致！");
		assertEquals(members, TestApp.server.store.list("members").size());

		type(act, R.id.etPassword2, "abc123");
		act.findViewById(R.id.tv_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: month 4 here is the fifth month, which is why the
		// stored birthday has 5 in its month field.
		picker.updateDate(1992, 4, 20);
		confirm();
		((MultiSelectSpinner) act.findViewById(R.id.msPaltrend)).performClick();
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		// Ticking items 0 and 2 of the multi-select list comes back on the server as the values 1
		// and 3 joined by the separator in the paltrend assertion.
		shadowOf(choices).clickOnItem(0);
		shadowOf(choices).clickOnItem(2);
		confirm();
		act.findViewById(R.id.to_register).performClick();
		waitForDialog("注册成功，请登录！");
		JsonObject stored = TestApp.server.store.first("members", "username", "xiaoming");
		assertEquals("abc123", stored.get("password").getAsString());
		assertEquals("1992-5-20", stored.get("birthday").getAsString());
		assertEquals("1‖3", stored.get("paltrend").getAsString());
		assertEquals(1, stored.get("isSingle").getAsInt());

		// Confirming the success dialog starts the login screen. Handing that intent to the
		// existing login controller through newIntent must fill in the new username.
		confirm();
		login.newIntent(shadowOf(act).getNextStartedActivity());
		assertEquals("xiaoming", ((EditText) login.get().findViewById(R.id.login_username)).getText().toString());
	}

	@Test
	public void forgotPasswordShowsTheServersTextOrItsError() {
		// The reset screen reuses the login layout's ids: the username field, and the password
		// field, which here holds the email.
		ForgetPasswordAct_ act = open(Robolectric.setupActivity(LoginActivity_.class), R.id.to_findpass,
				ForgetPasswordAct_.class);
		type(act, R.id.login_username, "nobody");
		type(act, R.id.login_password, "xiaoyu@example.com");
		act.findViewById(R.id.login_button).performClick();
		// A username that doesn't match the email yields the server's error as a toast; the
		// matching one yields a dialog quoting the address.
		TestApp.waitFor("the server's error", () -> "用户名与邮箱不匹配".equals(ShadowToast.getTextOfLatestToast()));
		type(act, R.id.login_username, "xiaoyu");
		act.findViewById(R.id.login_button).performClick();
		waitForDialog("重置密码的邮件已发送到 xiaoyu@example.com，请查收。");
	}

	@Test
	public void serverCodesOpenTheLevelAndScoreDialogsOrLogOut() {
		// Each pass makes the server fail queryDraneRiaSign with one code. It checks the titled
		// dialog raised over the login screen in front, then that confirming it starts
		// ActivityAct_.
		TestApp.loginAs("xiaoyu", "123456");
		ActivityController<LoginActivity_> screen = Robolectric.buildActivity(LoginActivity_.class).setup();
		Activity act = screen.get();
		int[] codes = { 701, 702 };
		String[] titles = { "消息未送达（级别不足）", "消息未送达（骄莺币不足）" };
		for (int i = 0; i < codes.length; i++) {
			final int code = codes[i];
			// Throwing StandInServer.Fail makes the request answer with that error code; the
			// client call returns null and the dialog appears once the main looper is idled.
			TestApp.server.on("queryDraneRiaSign", request -> {
				throw new StandInServer.Fail(code, "不足");
			});
			assertNull(RestClientProxy.getRestClient().queryDraneRiaSign());
			ShadowLooper.idleMainLooper();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(titles[i], shadowOf(dialog).getTitle());
			confirm();
			assertEquals(ActivityAct_.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

			// with no screen in front the answer shows nothing
			screen.pause();
			// Clearing the shadow dialog record makes a null latest dialog mean no new dialog was
			// shown while the screen was paused.
			ShadowDialog.reset();
			assertNull(RestClientProxy.getRestClient().queryDraneRiaSign());
			ShadowLooper.idleMainLooper();
			assertNull(ShadowDialog.getLatestDialog());
			screen.resume();
		}

		// the session ends on the server: its 700 answer logs the app out and restarts it
		RestClientProxy.getRestClient().logout();
		assertNull(RestClientProxy.getRestClient().getChatToken());
		SecurityManager before = System.getSecurityManager();
		// The app's restart ends the process with System.exit. A security manager that allows
		// everything except exit turns that into an exception the test can catch, with the status
		// in its message.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Idling the looper runs the posted logout handling; reaching fail means no exit was
			// attempted.
			ShadowLooper.idleMainLooper();
			fail("the app did not restart");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous security manager is restored even when the assertion fails, so the
			// blocking manager does not outlive this test.
			System.setSecurityManager(before);
		}
		// The forced logout left the token empty and the user info null, and finished the open
		// screen.
		assertEquals("", Config.getToken());
		assertNull(Config.getUserInfo());
		assertTrue(act.isFinishing());
	}

	@Test
	public void pushBindsAndTheChatConnectsFetchingANewTokenForARefusedOne() {
		// Logging in starts the push registration; the test waits until the server's member record
		// gains the push id the app sent.
		TestApp.loginAs("xiaoyu", "123456");
		final JsonObject me = TestApp.server.store.member(1);
		TestApp.waitFor("addPushClient", () -> me.has("pushUserId"));
		android.content.SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		// The push user id is read straight from the config preferences file, and the channel id
		// through Config. Both must match what the server stored, and the channel id must not be
		// empty.
		assertEquals(config.getString("pushUserId", ""), me.get("pushUserId").getAsString());
		assertEquals(Config.getPushChannelId(), me.get("pushChannelId").getAsString());
		assertNotEquals("", Config.getPushChannelId());

		// Two service starts: one with no stored chat token and one with a token the server does
		// not know. Each must end with a token the server's chatTokens table holds.
		for (String stored : new String[] { null, "bad" }) {
			Config.setChatToken(stored);
			// Starting the service by hand runs its connect logic with the chat token set just
			// above.
			Robolectric.buildService(RegisterService_.class).create().startCommand(0, 0);
			TestApp.waitFor("a chat token from the server", () -> Config.getChatToken() != null
					&& TestApp.server.store.first("chatTokens", "token", Config.getChatToken()) != null);
			// A one-element array lets the send callbacks, which run later, report back into the
			// polled condition.
			final String[] sent = new String[1];
			TestApp.waitFor("a message sent over the chat connection", () -> {
				// The condition sends again whenever no send is pending or the last one failed,
				// since the connection may not be ready on the first poll. It holds once a send
				// succeeds.
				if (sent[0] == null || sent[0].startsWith("error")) {
					sent[0] = "sending";
					RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "2",
							TextMessage.obtain("hi"), null, null, null, new RongIMClient.ResultCallback<Message>() {
								public void onSuccess(Message m) {
									sent[0] = "sent";
								}

								public void onError(RongIMClient.ErrorCode e) {
									sent[0] = "error " + e;
								}
							});
				}
				return "sent".equals(sent[0]);
			});
		}
	}
}
