/*
 * Lets the user pick one member and send them a short message. The member chooser is opened for a
 * result, and its reply replaces choosedList. The send menu item checks the text and the
 * selection, builds a PairData and submits it on a background thread. A successful reply clears
 * the form on the UI thread. A frame animation plays in the banner while the screen is shown.
 */
package net.draneria.ui.pair;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Msg;
import net.draneria.base.SystemInfo;
import net.draneria.model.SubmitResult;
import net.draneria.model.member.Result;
import net.draneria.model.pair.PairData;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.member.chooser.MemberChooserAct_;
import net.draneria.util.DimenConvert;
import net.draneria.util.Validator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.pair)
@OptionsMenu(R.menu.publish_edit)
public class PairAct extends BaseActionBarActivity {

	@ViewById(R.id.tvChooseMember)
	TextView tvChoosedMemmbers;
	@ViewById(R.id.ivBannerAnim)
	ImageView ivBannerAnim;
	@ViewById(R.id.llChoosedMembers)
	LinearLayout llChoosedMembers;
	@Extra
	List<Result> choosedList;
	@ViewById(R.id.etMovingWords)
	EditText etMovingWords;
	AnimationDrawable animationDrawable;
	/**
	 * Request code that links the chooser started in chooseMember to the onResult handler.
	 */
	private final int RC_CHOOSE_MEMBER = 0;

	@AfterViews
	void initPaViews() {
		setTitle("对对碰");
		animationDrawable = (AnimationDrawable) getResources().getDrawable(R.anim.pair_anim);
		// The banner keeps a 300:375 height-to-width ratio over the screen width less a 10dp
		// margin; e.g. width 1080 with the margin at 30px gives 1050 * 300 / 375 = 840px.
		ivBannerAnim.getLayoutParams().height = (int) ((SystemInfo.getInstatnce().width - DimenConvert.dip2px(this, 10)) * 300 / 375f);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			ivBannerAnim.setBackground(animationDrawable);
			animationDrawable.start();
		} else {
			ivBannerAnim.setBackgroundDrawable(animationDrawable);
			// start once the view is attached, otherwise the animation does not run on older versions
			ivBannerAnim.post(new Runnable() {

				@Override
				public void run() {
					animationDrawable.start();
				}

			});
		}
	}

	@OptionsItem(R.id.action_send)
	void sendPair() {
		if (Validator.isEmpty(this, etMovingWords)) {
			Msg.shortToast(this, "亲，悄悄话一定要有的哦 :)");
		} else if (choosedList == null || choosedList.isEmpty()) {
			Msg.shortToast(this, "请选择会员！");
		} else {
			PairData pairData = new PairData();
			// Only the first chosen member is sent; the chooser is capped at one.
			pairData.setUid(choosedList.get(0).getUid());
			String msg = etMovingWords.getText().toString().trim();
			// Length is checked after trimming, so 30 characters pass and 31 are rejected; the
			// toast ends the send without any network call.
			if (msg.length() > 30) {
				Msg.shortToast(this, "留言不超过30个字符！");
				return;
			}
			pairData.setWords(msg);
			doSendPair(pairData);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Click(R.id.btnChooseMember)
	void chooseMember() {
		// Passes the current selection so the chooser can show it, and max(1) limits the pick to
		// one member.
		MemberChooserAct_.intent(this).choosedList(choosedList).max(1).startForResult(RC_CHOOSE_MEMBER);
	}

	@OnActivityResult(RC_CHOOSE_MEMBER)
	void onResult(Intent intent) {
		if (intent != null) {
			// The chooser's list replaces the current selection, while the label shows only the
			// first member's name.
			choosedList = (List<Result>) intent.getExtras().getSerializable("choosedList");
			if (choosedList != null) {
				tvChoosedMemmbers.setText(choosedList.get(0).getUsername());
			}
		}
	}

	@Background
	void doSendPair(PairData pd) {
		// Runs on a background thread; a null result shows nothing and leaves the form as it was.
		SubmitResult sr = RestClientProxy.getRestClient(this).sendPair(pd);
		if (sr != null) {
			Msg.alert(this, sr.getResult());
			if (sr.getSuccess()) {
				cleanUi();
			}
		}
	}

	@UiThread
	void cleanUi() {
		// Touches views, so it runs on the UI thread; emptying the list makes the next send ask
		// for a member again.
		choosedList.clear();
		tvChoosedMemmbers.setText("");
		etMovingWords.setText("");
	}
}
