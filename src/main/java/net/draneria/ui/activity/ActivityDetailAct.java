/*
 * Activity detail screen that starts from either a full summary item or just an aid. It fetches
 * the full detail in the background, then fills the summary view, the HTML body, the join button,
 * the reply-user avatars and the join-users list fragment. Join and unjoin requests are posted in
 * the background. On success, UI-thread methods edit lfJoinUsers.users, store that list back into
 * the wrapper and recount the title. The button label doubles as its state, BTN_JOIN or
 * BTN_UNJOIN, and joinAct branches on it.
 */
package net.draneria.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Config;
import net.draneria.base.Env;
import net.draneria.base.SystemInfo;
import net.draneria.model.SubmitResult;
import net.draneria.model.activity.Result;
import net.draneria.model.activity.detail.ActivityDetailWrapper;
import net.draneria.model.member.Member;
import net.draneria.network.RestClientProxy;
import net.draneria.util.DateUtil;
import net.draneria.util.DimenConvert;
import net.draneria.util.Validator;
import net.draneria.view.ActivityItemView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_detail)
@OptionsMenu(R.menu.activity_share)
public class ActivityDetailAct extends BaseActionBarActivity {

	@Extra Result activityItem;
	@Extra String aid; 
	@ViewById(R.id.activity_content) WebView activityContent;
	@ViewById(R.id.activity_item_view) ActivityItemView activityItemView;
	private final String TAG = ActivityDetailAct.class.getSimpleName();
	ActivityDetailWrapper activityDetailWrapper;
	@ViewById(R.id.btnJoin) Button btnJoin;

	@FragmentById ActivityJoinUsersListFrag lfJoinUsers;
	private static final String BTN_JOIN = "我要参加";
	private static final String BTN_UNJOIN = "取消报名";
	@ViewById TextView tvJoinTitle;

	@ViewById(R.id.llActReplyUsers) LinearLayout llActReplyUsers;
	@ViewById(R.id.tvActReplyHint) TextView tvActReplyHint;
	/**
	 * How many reply-user avatars fit across the screen; 0 means not yet computed.
	 */
	int num = 0;

	@AfterViews
	void initAdaViews() {
		setTitle("活动详情");
		if(num == 0)
		{
			// Example: a 720px-wide screen where 34dp is 68px gives (720-16-5)/68 = 10 avatars.
			num = (SystemInfo.getInstatnce().width-16-5)/DimenConvert.dip2px(this, 34.0F);
		}
		if(activityItem != null)
		{
			// A passed summary is shown at once and supplies the aid; a bare aid shows nothing
			// until the fetch returns.
			aid = activityItem.getAid();
			activityItemView.bind(activityItem);

		}else if(aid == null)
		{
			throw new RuntimeException("activityItem and aid cannot both be null! ");
		}
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			activityContent.setBackgroundColor(Color.TRANSPARENT);
		}else
		{
			// Below Jelly Bean the WebView background is fully transparent; otherwise it is black
			// with alpha 1 of 255.
			activityContent.setBackgroundColor(Color.argb(1, 0,0,0));
		}
		queryActDetial();
	}
	@Background
	void queryActDetial()
	{
		// A null response skips updateUi, so only the summary from the extra, if any, is shown.
		activityDetailWrapper = RestClientProxy.getRestClient(this).queryActDetailAll(aid);
		if(activityDetailWrapper != null)
		{
			updateUi();
		}
	}
	@UiThread
	void updateUi()
	{
		// Replaces any passed summary with the server's, which setJoinBtn, share and the join
		// calls then read.
		activityItem = activityDetailWrapper.getResult().getSummary();
		activityItemView.bind(activityItem);
		activityContent.setScrollBarStyle((View.SCROLLBARS_INSIDE_OVERLAY));
		activityContent.getSettings().setDefaultTextEncodingName("utf-8");
		String html = "<style type=\"text/css\"> html, body {width:100%; height: 100%;margin: 0px;padding: 0px;}</style>";
		html += activityDetailWrapper.getResult().getContent();
		activityContent.loadData(html, "text/html; charset=utf-8", "utf-8");
		setJoinTitle();
		btnJoin.setVisibility(View.VISIBLE);
		setJoinBtn();
		updateUiForActReplyUsers(activityDetailWrapper.getResult().getReplyUsers())		;
		lfJoinUsers.request();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@OptionsItem(R.id.menu_share)
	void share(){
		// Nothing to share until the detail has loaded.
		if (activityItem == null) {
			return;
		}
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "推荐活动:" +
				DateUtil.formatDateStr(activityItem.getStartTime(), DateUtil.remotePattern, "yyyy.MM.dd,HH:mm") + activityItem.getTitle() + " " + Env.getServerAddr().substring(0, Env.getServerAddr().indexOf("?") + 1) + "m=downline&a=active&aid=" + activityItem.getAid() );
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "分享到"));
	}	



	@UiThread
	void updateUiForActReplyUsers(List<net.draneria.model.member.Result> members) {
		if(members!=null&&members.size()!=0)
		{
			tvActReplyHint.setVisibility(View.GONE);
			// Both bounds cap the row: with num 10 and 25 reply users, only the first 10 avatars
			// are added.
			for(int i=0; i<members.size()&&i<=num-1; i++) {
				net.draneria.model.member.Result member = members.get(i);
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DimenConvert.dip2px(this, 30.0F), DimenConvert.dip2px(this, 30.0F));
				lp.setMargins(3, 2, 0, 2);
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				llActReplyUsers.addView(iv);
				ImageLoader.getInstance().displayImage(member.getIcon(), iv);
			}
		}
		else
		{
			tvActReplyHint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	private void setJoinTitle() {
		List<net.draneria.model.member.Result> joinUsers = activityDetailWrapper.getResult().getJoinUsers();
		String s = "";
		if(joinUsers!=null&&joinUsers.size()!=0)
		{
			// A null or empty list leaves the count off, so only the label is shown.
			s = joinUsers.size()+"人";
		}
		tvJoinTitle.setText( "报名会员" + "  " + s);
	}

	private void setJoinBtn() {
		if(activityItem.getStateId() == 1)
		{
			btnJoin.setVisibility(View.VISIBLE);
			List<net.draneria.model.member.Result> joinUsers = activityDetailWrapper.getResult().getJoinUsers();
			// A missing list is replaced by an empty one stored in the wrapper, so later code can
			// read it and add to it.
			if(joinUsers == null)
			{
				joinUsers = new ArrayList<net.draneria.model.member.Result>();
				activityDetailWrapper.getResult().setJoinUsers(joinUsers);
			}
			for(net.draneria.model.member.Result member: joinUsers) {
				// If the current user has already joined, the label flips to BTN_UNJOIN. This
				// relies on the button holding BTN_JOIN beforehand.
				if( member.getUid().equals( Config.getUserInfo().getUid() ) ) {
					toggleBtnJoin();
					break;
				}
			}
		}else
		{
			// Any state other than 1 hides the button, so neither join nor unjoin can be reached.
			btnJoin.setVisibility(View.GONE);
		}
	}

	@Click(R.id.btnJoin)
	void joinAct() {	
		// A label matching neither constant does nothing.
		if(btnJoin.getText().toString().equals(BTN_JOIN))
		{
			if( Validator.isEmpty(Config.getUserInfo().getQq()) || Validator.isEmpty(Config.getUserInfo().getTelephone())) {
				// A missing QQ or phone opens the join dialog instead. Any earlier dialog tagged
				// joinDialog is removed in the same transaction, so only one shows.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag("joinDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				ActivityJoinDlgFrag_.builder().build().show(ft, "joinDialog");
			} else {
				// With both contacts on file, the join posts without a Member payload.
				postJoinAct(null);
			}
		}
		else if(btnJoin.getText().toString().equals(BTN_UNJOIN))
		{
			postUnJoinAct();
		}
	}
	@Background
	void postUnJoinAct() {
		SubmitResult sr = RestClientProxy.getRestClient(this).unjoinAct(activityItem.getAid());
		if(sr != null) {
			updateUiForUnJoin();
		}
	}
	@UiThread
	void updateUiForUnJoin() {
		for(net.draneria.model.member.Result member : lfJoinUsers.users) {

			// Only the current user's entry is removed. The break after removal keeps the for-each
			// iterator from advancing over the changed list.
			if ( ! member.getUid().equals( Config.getUserInfo().getUid() ) ) {
				continue;
			} else {
				lfJoinUsers.users.remove(member);
			}
			((BaseAdapter)lfJoinUsers.getListAdapter()).notifyDataSetChanged();
			// Storing the edited list back keeps the wrapper in step with the fragment, and
			// setJoinTitle counts that list.
			activityDetailWrapper.getResult().setJoinUsers(lfJoinUsers.users);
			setJoinTitle();
			toggleBtnJoin();
			break;
		}
	}

	@Background
	void postJoinAct(Member member) {
		SubmitResult sr = RestClientProxy.getRestClient(this).joinAct(activityItem.getAid(), member);
		if(sr != null) {
			Config.setUserInfo(Config.getUserInfo());
			updateUiForJoin();
		} else {
			// Blanking both contacts on failure means the next BTN_JOIN tap opens the dialog
			// again.
			Config.getUserInfo().setQq("");
			Config.getUserInfo().setTelephone("");
		}
	}
	@UiThread
	void updateUiForJoin() {
		// Builds a join-user entry from the signed-in user, stamped with the current time, so the
		// list shows the user without a reload.
		net.draneria.model.member.Result m = new net.draneria.model.member.Result();
		Member member = Config.getUserInfo();
		m.setUid( member.getUid() );
		m.setUsername(member.getUsername());
		m.setBirthday( member.getBirthday() );
		m.setLevel( member.getLevel() );
		m.setLevelId(member.getLevelId() );
		m.setGender( member.getGender() );
		m.setConstellation( member.getConstellation() );
		m.setIcon( member.getIcon() );
		m.setLastTime( DateUtil.getLocalDateStr(new Date()) );
		lfJoinUsers.users.add(m);
		((BaseAdapter)lfJoinUsers.getListAdapter()).notifyDataSetChanged();
		activityDetailWrapper.getResult().setJoinUsers(lfJoinUsers.users);
		setJoinTitle();
		// This literal equals BTN_UNJOIN, which joinAct compares against.
		btnJoin.setText("取消报名");
	}

	void toggleBtnJoin() {
		if(btnJoin.getText().toString().equals(BTN_JOIN)){
			btnJoin.setText(BTN_UNJOIN);
		} else {
			btnJoin.setText(BTN_JOIN);
		}
	}

	@Click(R.id.llHelpForum)
	void goActForum() {
		// CLEAR_TOP with SINGLE_TOP reuses a forum screen already in the task and closes the
		// screens above it, instead of stacking a new one.
		ActivityForumAct_.intent(this).
		flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).
		aid(aid).
		start();
	}
}
