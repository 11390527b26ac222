/*
 * Shows the signed-in member's profile, first from the copy cached in Config and again after a
 * fresh copy is fetched. afterViews starts the background request and renders the cached data.
 * When the server returns a member, that member replaces the cached copy and the same render runs
 * again. The edit menu item opens the profile editor, and the home button goes back.
 */
package net.draneria.ui.setting;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Config;
import net.draneria.model.member.Member;
import net.draneria.model.member.MemberWrapper;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.ImageViewPageAct;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.setting_profile)
@OptionsMenu(R.menu.main)
public class ProfileAct extends BaseActionBarActivity {

	@ViewById(R.id.ivIcon)
	ImageView ivIcon;
	@ViewById(R.id.tvScore)
	TextView tvScore;
	@ViewById(R.id.tvBirthday)
	TextView tvBirthday;
	@ViewById(R.id.tvConstellation)
	TextView tvConstellation;
	@ViewById(R.id.tvGender)
	TextView tvGender;
	@ViewById(R.id.tvIsSingle)
	TextView tvIsSingle;
	@ViewById(R.id.tvPaltrend)
	TextView tvPaltrend;
	@ViewById
	TextView tvAddress;
	@ViewById
	TextView tvHobby;
	@ViewById
	TextView tvJob;
	@ViewById
	TextView tvPersonalNote;
	@ViewById
	ImageView ivPicture;
	@ViewById
	TextView tvPicturePlaceholder;
	@StringArrayRes(R.array.paltrends)
	String [] paltrends;
	
	@AfterViews
	void afterViews() {
		// The title is built from the cached user info, so the later refresh does not update it.
		setTitle(Config.getUserInfo().getUsername() + "·" + Config.getUserInfo().getLevel());
		request();
		updateUi();
	}
	
	@Background
	void request() {
		// A null wrapper leaves the cached profile and the first render in place.
		MemberWrapper memberWrapper = RestClientProxy.getRestClient().queryMyself();
		if (memberWrapper != null) {
			// Stored in Config before rendering because updateUi reads the member from there, not
			// from this response.
			Config.setUserInfo(memberWrapper.getResult());
			updateUi();
		}
	}
	
	@UiThread
	void updateUi() {
		Member m = Config.getUserInfo();
		ImageLoader.getInstance().displayImage(m.getIcon(), ivIcon);
		tvScore.setText(m.getScore());
		tvBirthday.setText(m.getBirthday());
		tvConstellation.setText(m.getConstellation());
		tvGender.setText(m.getGender());
		// A flag of 1 shows yes, and any other value shows no.
		tvIsSingle.setText(m.getIsSingle() == 1 ? "是" : "否");
		tvPaltrend.setText(Member.toPaltrendDisplayText(m.getPaltrend(), paltrends));
		tvAddress.setText(m.getAddress());
		tvHobby.setText(m.getHobby());
		tvJob.setText(m.getJob());
		tvPersonalNote.setText(m.getProfile());
		// With picFlag 1 the picture is loaded as an image and tapping it opens the image viewer;
		// otherwise the image view is hidden and the picture field is shown as text in the
		// placeholder.
		if (m.getPicFlag() == 1) {
			ImageLoader.getInstance().displayImage(m.getPicture(), ivPicture);
			ImageViewPageAct.setIvOnClickListener(ivPicture, m.getPicture());
		} else {
			ivPicture.setVisibility(View.GONE);
			tvPicturePlaceholder.setVisibility(View.VISIBLE);
			tvPicturePlaceholder.setText(m.getPicture());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar's home button acts as back.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Gives the main menu's action_edit item a pencil icon before the base class handles the
		// menu.
		menu.findItem(R.id.action_edit).setIcon(new IconDrawable(this, Iconify.IconValue.fa_pencil_square_o).color(0xFFEDEDED).actionBarSize());
		return super.onCreateOptionsMenu(menu);
	}
	
	@OptionsItem(R.id.action_edit)
	void edit() {
		ProfileEditAct_.intent(this).start();
	}
}
