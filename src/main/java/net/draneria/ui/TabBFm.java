/*
 * Shows the discover tab: each row click starts one feature screen, and two indicators are kept in
 * step with values kept here, in Config and on MainActivity. A badge on the find-friend row shows
 * a count, and an image dot follows the Config.ishow flag. The values can arrive before the
 * injected views exist, so they are stored and reapplied in initTbfViews. On resume, any pending
 * find-friend click count from Config is sent to MainActivity as a negative badge change.
 */
package net.draneria.ui;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.draneria.R;
import net.draneria.base.Config;
import net.draneria.base.OttoBus;
import net.draneria.ui.activity.ActivityAct_;
import net.draneria.ui.billboard.BillboardAct_;
import net.draneria.ui.findfriend.FindFriendAct_;
import net.draneria.ui.help.HelpTopicsAct_;
import net.draneria.ui.pair.PairAct_;
import net.draneria.ui.throwball.ThrowBallAct_;
import net.draneria.util.Validator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.discover)
public class TabBFm extends Fragment {

	@ViewById(R.id.ffBadge)
	TextView ffBadge;
	@Bean
	OttoBus bus;
	/**
	 * Holds the badge value between calls, so that a value set before the views are injected can
	 * be shown later by initTbfViews and refreshBadge.
	 */
	String mBadgeNum;
	@ViewById(R.id.tvThrow)
	TextView tvThrow;
	@ViewById(R.id.msg_read_flag)
	ImageButton point;

	@AfterViews
	void initTbfViews() {
		// The views are injected only now, so earlier updateBadge and updateishow calls could not
		// touch them; this step reapplies the stored state.
		updateBadge(mBadgeNum);
		updateishow(Config.ishow);
	}

	@Click(R.id.rlFindFriend)
	void goFindFriend() {
		// Besides starting the screen, this click sets MainActivity's second-tab badge to "0".
		FindFriendAct_.intent(getActivity()).start();
		((MainActivity) getActivity()).updateTab2Badge("0");

	}

	@Click(R.id.rlActivities)
	void goActivity() {
		ActivityAct_.intent(getActivity()).start();

	}

	@Click(R.id.rlBillboard)
	void goBillboard() {
		BillboardAct_.intent(getActivity()).start();
	}

	@Click(R.id.rlHelp)
	void goHelp() {
		// The shared flag is cleared before the dot is hidden and MainActivity is told, so this
		// tab and the main tab show the same state.
		Config.ishow = false;
		updateishow(Config.ishow);
		HelpTopicsAct_.intent(getActivity()).start();
		 ((MainActivity) getActivity()).updateTab2ishow( Config.ishow);
	}

	@Click(R.id.rlThrow)
	void goThrow() {
		ThrowBallAct_.intent(getActivity()).start();
	}

	@Click(R.id.rlPair)
	void goPair() {
		PairAct_.intent(getActivity()).start();
	}

	public void updateBadge(String num) {
		// The stored value is merged through Validator.formatBadgeNum, but the visibility below is
		// decided from the raw num argument.
		mBadgeNum = Validator.formatBadgeNum(mBadgeNum, num);
		if (ffBadge != null) {
			if (TextUtils.isEmpty(num) || num.equals("0")) {
				ffBadge.setVisibility(View.GONE);
			} else {
				ffBadge.setVisibility(View.VISIBLE);
				ffBadge.setText(num);
			}
		}
	}

	public void updateishow(boolean ishow) {
		if (point != null) {
			if (ishow) {
				point.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the dot's layout space, so the row does not
				// shift when it toggles.
				point.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The click count is sent once as a negative delta and then reset to 0, so a later resume
		// does not apply it again; for example, a count of 3 sends "-3".
		if (Config.getFFClickTimes() != 0) {
			((MainActivity) getActivity()).updateTab2Badge("-"
					+ Config.getFFClickTimes());
			Config.setFFClickTimes(0);
		}
	}

	public void refreshBadge() {
		updateBadge(mBadgeNum);
	}
}
