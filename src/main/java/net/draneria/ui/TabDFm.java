/*
 * Settings tab fragment. When its views are ready it shows or hides the upgrade badge from the
 * flag stored in Config. Each tapped row opens a settings screen or shares a download link. Logout
 * and the upgrade check call the REST client on a background thread and pass view work to
 * @UiThread methods. The upgrade check and the dialog's Download button both write the flag that
 * the badge reads.
 */
package net.draneria.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import net.draneria.R;
import net.draneria.base.Config;
import net.draneria.base.Msg;
import net.draneria.base.SystemInfo;
import net.draneria.model.DataWrapper;
import net.draneria.model.SubmitResult;
import net.draneria.model.UpgradeInfo;
import net.draneria.network.RestClientProxy;
import net.draneria.network.SessionSate;
import net.draneria.push.RegisterService_;
import net.draneria.ui.login.LoginActivity_;
import net.draneria.ui.setting.BlackListAct_;
import net.draneria.ui.setting.IntroductionAct_;
import net.draneria.ui.setting.MsgAlertSettingAct_;
import net.draneria.ui.setting.ProfileAct_;
import net.draneria.ui.setting.QrcodeAct_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.setting)
public class TabDFm extends Fragment {

	private final String TAG = TabDFm.class.getSimpleName();

	@Bean
	SessionSate sessionState;
	@ViewById(R.id.tvUpgradeBadge) TextView tvUpgradeBadge;
	
	@AfterViews
	void initTdfViews() {
		// The badge follows the stored flag instead of asking the server, so it shows the outcome
		// of the last check or Download choice.
		if( Config.getHasNewVersion() ) {
			tvUpgradeBadge.setVisibility(View.VISIBLE);
		} else {
			tvUpgradeBadge.setVisibility(View.GONE);
		}
	}
	

	@Background
	@Click(R.id.tvSettingLogout)
	void logout() {
		// A null result leaves the user signed in, and nothing else happens.
		SubmitResult result = RestClientProxy.getRestClient(getActivity()).logout();
		if (result != null) {
			// goLogin is posted to the UI thread, so the session reset and service stop below may
			// run before the login screen opens.
			goLogin();
			sessionState.logout();
			Intent regService = new Intent(getActivity(), RegisterService_.class);
			getActivity().stopService(regService);
		}
	}

	@Click(R.id.tvAbout)
	void goIntroduction() {
		IntroductionAct_.intent(getActivity()).start();
	}

	@Click(R.id.tvSettingPersonal)
	void goProfile() {
		ProfileAct_.intent(getActivity()).start();
	}
	
	@Click(R.id.tvShare)
	void share(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "骄莺，源于现实的社交网络，下载骄莺APP：http://www.social-app.example/main/?m=download" );
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "分享到"));
	}
	@Click(R.id.tvProfileQrCode)
	void showQrCode() {
		QrcodeAct_.intent(getActivity()).start();
	}

	@Click(R.id.tvSettingBlockList)
	void blackList() {
		BlackListAct_.intent(getActivity()).start();
	}

	@Click(R.id.tvSettingMsgAlert)
	void setMsgAlert() {
		MsgAlertSettingAct_.intent(getActivity()).start();
	}

	@Background
	@Click(R.id.tvSettingUpgrade)
	void upgrade() {
		DataWrapper<UpgradeInfo> dw = RestClientProxy.getRestClient(getActivity())
				.upgradeCheck(SystemInfo.getInstatnce().mAppVersionCode);
		// Any non-null info counts as a newer version: it sets the stored flag, shows the badge
		// and opens the dialog.
		UpgradeInfo info = DataWrapper.unwrap(dw);
		if (info != null) {
			Config.setHasNewVersion(true);
			showBadge(View.VISIBLE);
			upgradeShow(info);
		} else {
			// A null result, whether there is no update or the request failed, is reported as up
			// to date and clears the flag.
			Msg.shortToast(getActivity(), "已是最新版本");
			showBadge(View.GONE);
			Config.setHasNewVersion(false);
		}
	}

	@UiThread
	void showBadge(int visibility) {
		tvUpgradeBadge.setVisibility(visibility);
	}

	@UiThread
	void upgradeShow(final UpgradeInfo info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("新版本" + info.getVersionName()).setMessage(info.getVersionInfo())
		.setNegativeButton("取消", null).setPositiveButton("下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Download clears the flag, so the badge is hidden the next time initTdfViews
				// runs. Cancel has no listener and keeps the flag.
				Config.setHasNewVersion(false);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(info.getUrl()));
				startActivity(i);
			}
		}).show();
	}

	@UiThread
	void goLogin() {
		Activity act = getActivity();
		// The posted call can run after the fragment has detached, when getActivity returns null.
		// Finishing the host drops the settings screen from the back stack.
		if (act != null) {
			LoginActivity_.intent(act).start();
			act.finish();
		}
	}
}
