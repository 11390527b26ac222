package net.draneria.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.base.Config;
import net.draneria.ui.MainActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void newProcess() {
		TestApp.restart();
		Config.setFirstRun(false);
	}

	static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void logInStoresTheSessionAndOpensTheMainScreen() {
		final LoginActivity_ act = Robolectric.setupActivity(LoginActivity_.class);
		((EditText) act.findViewById(R.id.login_username)).setText("xiaoyu");
		((EditText) act.findViewById(R.id.login_password)).setText("wrong");
		act.findViewById(R.id.login_button).performClick();
		TestApp.waitFor("the server's message", new TestApp.Condition() {
			public boolean holds() {
				return "密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		((EditText) act.findViewById(R.id.login_password)).setText("123456");
		act.findViewById(R.id.login_button).performClick();
		TestApp.waitFor("the main screen", new TestApp.Condition() {
			public boolean holds() {
				return act.isFinishing();
			}
		});
		Intent main = shadowOf(act).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
		assertTrue(Config.getToken().contains("PHPSESSID"));
		assertEquals("xiaoyu", Config.getUserInfo().getUsername());
	}
}
