/*
 * Robolectric tests of the settings tab of the main activity and the screens it opens: profile
 * view and edit, blacklist, message alert choice, introduction, QR code, sharing, upgrade check
 * and logout. Before each test xiaoyu is logged in, the main activity is built and tab D is shown,
 * and its root view is kept in tabD for the tests to click. The helpers open and next turn the
 * next started intent into a built activity after checking its class, pick answers an image
 * request with a generated JPEG, and tapIcon finds and taps the menu item that has an icon.
 */
package net.draneria.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.base.Config;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.ImageViewPageAct_;
import net.draneria.ui.MainActivity_;
import net.draneria.ui.SplashActivity_;
import net.draneria.ui.login.LoginActivity_;
import net.draneria.widget.FuXieViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Built anew before each test; open and next pop the intents it started.
	 */
	MainActivity_ main;
	/**
	 * The root view of the TabDFm_ fragment, where each settings entry is looked up.
	 */
	View tabD;

	@Before
	public void logInAndOpenTabD() {
		TestApp.restart();
		Config.setFirstRun(false);
		TestApp.loginAs("xiaoyu", "123456");
		main = Robolectric.setupActivity(MainActivity_.class);
		TestApp.backgroundDone(true); // the main screen's own calls and their progress dialogs first
		main.findViewById(R.id.tab_rb_d).performClick();
		tabD = main.getSupportFragmentManager().findFragmentByTag("TabDFm_").getView();
	}

	static <T extends Activity> T open(Activity from, View view, Class<T> screen) {
		view.performClick();
		return next(from, screen);
	}

	/**
	 * Pops the next started intent; if nothing was started it is null and the call fails on
	 * getComponent before the class check. The activity is built from that intent, so its extras
	 * reach it.
	 */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsTheStoredUserThenTheServersAndOpensThePicture() {
		// Store member 1 is xiaoyu; giving the server record a different hobby and a picture lets
		// the test tell the stored values from the server's.
		JsonObject me = TestApp.server.store.member(1);
		me.addProperty("hobby", "摄影");
		me.addProperty("picFlag", 1);
		me.addProperty("picture", "http://127.0.0.1:1/p.jpg");
		final ProfileAct_ act;
		synchronized (TestApp.server) { // the server answers after the screen shows
			act = open(main, tabD.findViewById(R.id.tvSettingPersonal), ProfileAct_.class);
			// While the server's monitor is held, the hobby still comes from the user kept on the
			// device.
			assertEquals("读书、旅行", text(act, R.id.tvHobby));
		}
		// Once the block ends, the server's answer replaces it with the hobby set above.
		TestApp.waitFor("the server's profile", new TestApp.Condition() {
			public boolean holds() {
				return text(act, R.id.tvHobby).equals("摄影");
			}
		});
		assertEquals("事业合作、兴趣同好", text(act, R.id.tvPaltrend));
		assertEquals("是", text(act, R.id.tvIsSingle));
		ImageViewPageAct_ viewer = open(act, act.findViewById(R.id.ivPicture), ImageViewPageAct_.class);
		FuXieViewPager pager = (FuXieViewPager) viewer.findViewById(R.id.pager);
		// The pager builds its first page only after the looper runs.
		ShadowLooper.idleMainLooper();
		assertTrue(pager.getChildAt(0).findViewById(R.id.iv_photo) instanceof PhotoView);
	}

	/**
	 * Writes a 40 by 30 black JPEG to a temp file, taps the button, and answers the activity it
	 * started for a result with RESULT_OK and that file's URI; the wait ends when the edit
	 * screen's mvMap holds the field key, icon or picture.
	 */
	static void pick(final ProfileEditAct_ edit, int button, final String field) throws Exception {
		File jpeg = File.createTempFile("pick", ".jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		edit.findViewById(button).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		TestApp.waitFor(field, new TestApp.Condition() {
			public boolean holds() {
				return edit.mvMap.containsKey(field);
			}
		});
	}

	/** Taps the menu item that shows an icon, checking that the icon is not transparent. */
	static void tapIcon(Activity act) throws Exception {
		// The menu is filled by the activity's own onCreateOptionsMenu, so its items and icons can
		// be read here.
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getIcon() != null) {
				// The icon's class must declare a field named paint itself, or getDeclaredField
				// throws; the color's top byte is its alpha, and the unsigned shift keeps it
				// positive, so 0xFF336699 >>> 24 gives 0xFF where >> would give -1.
				java.lang.reflect.Field paint = menu.getItem(i).getIcon().getClass().getDeclaredField("paint");
				paint.setAccessible(true);
				assertEquals(0xFF, ((android.graphics.Paint) paint.get(menu.getItem(i).getIcon())).getColor() >>> 24);
				shadowOf(act).clickMenuItem(menu.getItem(i).getItemId());
				return;
			}
		}
		// Reached when no item has an icon.
		throw new AssertionError("no icon");
	}

	@Test
	public void editedProfileIsSavedWithItsNewImages() throws Exception {
		ProfileAct_ profile = open(main, tabD.findViewById(R.id.tvSettingPersonal), ProfileAct_.class);
		tapIcon(profile);
		final ProfileEditAct_ edit = next(profile, ProfileEditAct_.class);
		((EditText) edit.findViewById(R.id.etHobby)).setText(" ");
		// Saving with a hobby of one space is refused, so blank counts as empty; the error dialog
		// is dismissed before editing goes on.
		shadowOf(edit).clickMenuItem(R.id.action_settings);
		TestApp.dialog("爱好不能为空").dismiss();

		((EditText) edit.findViewById(R.id.etHobby)).setText("登山");
		edit.findViewById(R.id.btnBirthday).performClick();
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so 4 is May, shown later as 1991-5-20.
		birthday.updateDate(1991, 4, 20);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		edit.findViewById(R.id.raGender1).performClick();
		edit.findViewById(R.id.raIsSingle1).performClick();
		((RadioGroup) edit.findViewById(R.id.segmented_con)).getChildAt(0).performClick();
		edit.findViewById(R.id.msPaltrend).performClick();
		AlertDialog aims = (AlertDialog) ShadowDialog.getLatestDialog();
		// Checks item 1 in the purpose list; the profile below lists three purposes with this one
		// in the middle.
		shadowOf(aims).clickOnItem(1);
		aims.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The icon and the picture go through the same pick path and land under icon and picture
		// in mvMap before saving.
		pick(edit, R.id.llUpdateIcon, "icon");
		pick(edit, R.id.btnShangChuanZhaoPian, "picture");
		tapIcon(edit);
		// The wait is on Config's user info, which holds the new hobby once saving ends.
		TestApp.waitFor("the saved profile", new TestApp.Condition() {
			public boolean holds() {
				return "登山".equals(Config.getUserInfo().getHobby());
			}
		});
		// up to the profile (Robolectric does not carry out Activity.navigateUpTo)
		profile = Robolectric.buildActivity(ProfileAct_.class, NavUtils.getParentActivityIntent(edit)).setup().get();
		assertEquals("登山", text(profile, R.id.tvHobby));
		assertEquals("1991-5-20", text(profile, R.id.tvBirthday));
		assertEquals("男", text(profile, R.id.tvGender));
		assertEquals("否", text(profile, R.id.tvIsSingle));
		assertEquals("白羊座", text(profile, R.id.tvConstellation));
		assertEquals("事业合作、谈心交友、兴趣同好", text(profile, R.id.tvPaltrend));
		// Both image URLs now contain /files/, so the picked files replaced the earlier ones.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ivPicture).getVisibility());
		assertTrue(Config.getUserInfo().getPicture().contains("/files/"));
		assertTrue(Config.getUserInfo().getIcon().contains("/files/"));

		// a member who never chose a purpose has none chosen in the form
		TestApp.backgroundDone(true); // the profile's own refresh of xiaoyu's info ends first
		// Logging in as sunqi and building a new edit screen checks that no purpose index is
		// preselected.
		TestApp.loginAs("sunqi", "123456");
		assertTrue(Robolectric.setupActivity(ProfileEditAct_.class).msPaltrend.getSelectedIndicies().isEmpty());
	}

	@Test
	public void pictureNeedsLevelTwoOrThreeAndTenPoints() {
		// For lily the upload button only shows a toast.
		TestApp.loginAs("lily", "123456");
		ProfileEditAct_ edit = Robolectric.setupActivity(ProfileEditAct_.class);
		edit.findViewById(R.id.btnShangChuanZhaoPian).performClick();
		assertEquals("尚未参加活动，不能上传照片！", ShadowToast.getTextOfLatestToast());
		// Member 2 is laowang; the score is set in the store and loginAs runs again so the new
		// edit screen reads it. A score of 5 is refused and starts nothing; 10 passes, and tapping
		// the picture shows the cost toast and starts an ACTION_PICK.
		TestApp.server.store.member(2).addProperty("score", "5");
		TestApp.loginAs("laowang", "123456");
		edit = Robolectric.setupActivity(ProfileEditAct_.class);
		edit.findViewById(R.id.btnShangChuanZhaoPian).performClick();
		assertEquals("骄莺币不足10分不能修改照片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivityForResult());
		TestApp.server.store.member(2).addProperty("score", "10");
		TestApp.loginAs("laowang", "123456");
		edit = Robolectric.setupActivity(ProfileEditAct_.class);
		edit.findViewById(R.id.ivPicture).performClick();
		assertEquals("更换照片需要扣除10骄莺币", ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_PICK, shadowOf(edit).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void blackListRemovesAMember() {
		// Blocks uid 2 through the rest client directly, so the blacklist has one row when opened.
		RestClientProxy.getRestClient().makeBlack(2L);
		BlackListAct_ act = open(main, tabD.findViewById(R.id.tvSettingBlockList), BlackListAct_.class);
		final ListView list = ((ListFragment) act.getSupportFragmentManager().findFragmentByTag("blackListFrag")).getListView();
		TestApp.waitFor("the blacklist", new TestApp.Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		// Tapping the row opens a confirmation dialog; its positive button removes the row, and
		// the store then holds no blacks rows with uid 1.
		shadowOf(list).performItemClick(0);
		TestApp.dialog("解除").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor("the row removed", new TestApp.Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == 0;
			}
		});
		assertTrue(TestApp.server.store.where("blacks", "uid", 1).isEmpty());
	}

	@Test
	public void msgAlertChoiceIsKeptAndShownAgain() {
		MsgAlertSettingAct_ act = open(main, tabD.findViewById(R.id.tvSettingMsgAlert), MsgAlertSettingAct_.class);
		act.findViewById(R.id.rb_msg_alert_vib).performClick();
		// The vibrate button stores alert type 3 in Config at once, with no save step.
		assertEquals(3, Config.getMsgAlertType());
		act.finish();
		// The screen opened again reads the choice back and has the vibrate button checked.
		act = open(main, tabD.findViewById(R.id.tvSettingMsgAlert), MsgAlertSettingAct_.class);
		assertEquals(R.id.rb_msg_alert_vib, ((RadioGroup) act.findViewById(R.id.rg_new_msg_alert_setting)).getCheckedRadioButtonId());
	}

	@Test
	public void introductionQrCodeAndShare() {
		IntroductionAct_ intro = open(main, tabD.findViewById(R.id.tvAbout), IntroductionAct_.class);
		assertTrue(text(intro, R.id.tvIntroduction).startsWith("欢迎使用"));
		// Only the class of the QR screen is checked, through next.
		open(main, tabD.findViewById(R.id.tvProfileQrCode), QrcodeAct_.class);
		tabD.findViewById(R.id.tvShare).performClick();
		// Sharing starts a chooser that wraps the send intent under EXTRA_INTENT; its text carries
		// the download link.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("?m=download"));
	}

	@Test
	public void upgradeCheckShowsTheNewVersionAndTheBadge() {
		// With no newer version in the store the check only shows a toast and the badge stays
		// hidden.
		final View badge = tabD.findViewById(R.id.tvUpgradeBadge);
		tabD.findViewById(R.id.tvSettingUpgrade).performClick();
		TestApp.waitForToast("已是最新版本");
		assertEquals(View.GONE, badge.getVisibility());

		// A version record with versionCode 2 makes the check show a dialog for 2.0; accepting it
		// starts a view intent for the record's url and shows the badge, while Config's
		// new-version flag reads false afterwards.
		JsonObject v2 = new JsonObject();
		v2.addProperty("versionCode", 2);
		v2.addProperty("versionName", "2.0");
		v2.addProperty("versionInfo", "新功能");
		v2.addProperty("url", "http://127.0.0.1/draneria-2.0.apk");
		TestApp.server.store.list("versions").add(v2);
		tabD.findViewById(R.id.tvSettingUpgrade).performClick();
		TestApp.dialog("新版本2.0").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(Uri.parse("http://127.0.0.1/draneria-2.0.apk"), shadowOf(main).getNextStartedActivity().getData());
		assertTrue(!Config.getHasNewVersion());
	}

	@Test
	public void logoutOpensLoginAndTheNextStartToo() {
		tabD.findViewById(R.id.tvSettingLogout).performClick();
		// Logout clears the stored user, finishes main and starts the login screen, leaving the
		// token as an empty string.
		TestApp.waitFor("the session cleared", new TestApp.Condition() {
			public boolean holds() {
				return Config.getUserInfo() == null && main.isFinishing();
			}
		});
		assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", Config.getToken());

		// After a restart the splash screen also finishes into the login screen, so the cleared
		// session persists.
		TestApp.restart();
		final Activity splash = Robolectric.setupActivity(SplashActivity_.class);
		TestApp.waitFor("the login screen", new TestApp.Condition() {
			public boolean holds() {
				return splash.isFinishing();
			}
		});
		assertEquals(LoginActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
