/*
 * Decides at creation whether a user is logged in and, if so, builds a four-tab screen from
 * fragments and starts several background checks that feed its tab badges. afterViews runs the
 * checks: an upgrade notification, the tab2Badge count from the friend-match number and a sign
 * query, and the unread system-message count on the badge view. querySysMsg fetches messages newer
 * than the newest stored one, stores them, recounts unread rows and can post a friend-list event
 * on the Otto bus. decrement, subscribed on that bus, lowers the shown count as messages are read.
 * Other screens reach the member search through queryMembers.
 */
package net.draneria.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.draneria.JYApplication;
import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Config;
import net.draneria.base.Env;
import net.draneria.base.OttoBus;
import net.draneria.base.SystemInfo;
import net.draneria.model.DataWrapper;
import net.draneria.model.DatabaseHelper;
import net.draneria.model.SubmitResult;
import net.draneria.model.UpgradeInfo;
import net.draneria.model.member.SearchWords;
import net.draneria.model.sysmsg.Result;
import net.draneria.model.sysmsg.SysMsgWrapper;
import net.draneria.network.MyErrorHandler;
import net.draneria.network.RestClientProxy;
import net.draneria.push.RegisterService_;
import net.draneria.ui.login.LoginActivity_;
import net.draneria.ui.member.FriendListFragment;
import net.draneria.ui.member.MemberListFragment;
import net.draneria.ui.msg.MsgType;
import net.draneria.util.Validator;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentByTag;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main)
public class MainActivity extends BaseActionBarActivity {
	private final String TAG = MainActivity.class.getSimpleName();
	public static final String EXTRA_KEY = "action";

	/**
	 * Saved across recreation and passed to FragmentTabAdapter, so the same tab reopens; the
	 * listener in afterViews keeps it current as the user switches tabs.
	 */
	@InstanceState
	int tabIndex;
	@ViewById(R.id.tabs_rg)
	RadioGroup rg;
	@ViewById(R.id.tab3Badge)
	TextView badge;
	@ViewById(R.id.tab2Badge)
	TextView tab2Badge; // 悄悄找Tab显示Badge
	@ViewById(R.id.tab_content)
	FrameLayout tabContent;
	@ViewById(R.id.tab_rb_a)
	RadioButton tabBtn1;
	@ViewById(R.id.tab_rb_b)
	RadioButton tabBtn2;
	@ViewById(R.id.tab_rb_c)
	RadioButton tabBtn3;
	@ViewById(R.id.tab_rb_d)
	RadioButton tabBtn4;

	FragmentTabAdapter tabAdapter;
	/**
	 * Each of the four tab fields is non-null only when the fragment manager already holds a
	 * fragment with that tag, as after recreation; afterViews then reuses it instead of adding a
	 * second copy.
	 */
	@FragmentByTag("TabAFm_")
	TabAFm tabAFm;
	@FragmentByTag("TabBFm_")
	TabBFm tabBFm;
	@FragmentByTag("TabCFm_")
	TabCFm tabCFm;
	@FragmentByTag("TabDFm_")
	TabDFm tabDFm;
	@OrmLiteDao(helper = DatabaseHelper.class, model = Result.class)
	Dao<Result, Integer> sysMsgDao;
	@SystemService
	NotificationManager notificationManager;

	@Bean
	OttoBus bus;
	@Bean
	MyErrorHandler myErrorHandler;
	/**
	 * Order is fixed by afterViews: index 0 TabA, 1 TabB, 2 TabC, 3 TabD. updateTab2Badge casts
	 * index 1 to TabBFm, so the order must not change.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	@AfterInject
	void init() {
		Log.i(TAG, "push enabled:" + PushManager.isPushEnabled(this));
		Log.i(TAG, "push connected:" + PushManager.isConnected(this));
		// Runs once per activity instance, so the push registration service is started again on
		// every recreation.
		Intent intent = new Intent(this, RegisterService_.class);
		startService(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate:" + savedInstanceState);
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy, so decrement only receives Result events while this
		// instance is alive.
		bus.register(this);
	}

	@ViewById(R.id.myViewRoot)
	LinearLayout myViewRoot;
	@ViewById(R.id.myViewParent)
	LinearLayout myViewParent;

	@AfterViews
	void afterViews() {
		// Without a token or stored user info the login screen replaces this one, and the return
		// skips every fragment, badge and network step below.
		if (Config.getToken().equals("") || Config.getUserInfo() == null) {
			LoginActivity_.intent(this).start();
			finish();
			return;
		}
		setTitle("骄莺");
		setIcon();

		Log.i(TAG, "afterViews:" + tabAFm);
		Log.i(TAG, "afterViews:" + tabBFm);
		Log.i(TAG, "afterViews:" + tabCFm);
		Log.i(TAG, "afterViews:" + tabDFm);
		// A fragment restored under its tag is reused; otherwise a new generated subclass is made,
		// keeping one fragment per tab.
		fragments.add(tabAFm == null ? new TabAFm_() : tabAFm);
		fragments.add(tabBFm == null ? new TabBFm_() : tabBFm);
		fragments.add(tabCFm == null ? new TabCFm_() : tabCFm);
		fragments.add(tabDFm == null ? new TabDFm_() : tabDFm);

		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		Log.i(TAG, this + ",afterViews,fragments.add,size:" + fragments.size());		
		tabContent.removeAllViews();
		tabAdapter = new FragmentTabAdapter(MainActivity.this, fragments, R.id.tab_content, rgs, tabIndex);
		// The extra listener only records the chosen index so it can be saved in tabIndex.
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
				System.out.println("Extra---- " + index + " checked!!! ");
				tabIndex = index;
			}
		});
		// setTabCBadge reads the database on the calling thread; only its network part runs in the
		// background.
		setTabCBadge();
		checkUpgrade();
		checkFindFriendNum();
		hasNews();
	}

	@Background
	void checkUpgrade() {
		// A stored time of 0 means no alert yet. Otherwise 48 * 3600 * 1000 = 172,800,000 ms, so
		// the server is asked only when 48 hours have passed since the last alert; the product
		// still fits in an int.
		if (Config.getUpgradeAlertTime() == 0l
				|| System.currentTimeMillis() - Config.getUpgradeAlertTime() >= 48 * 3600 * 1000) {
			DataWrapper<UpgradeInfo> dw = RestClientProxy.getRestClient().upgradeCheck(SystemInfo.getInstatnce().mAppVersionCode);
			UpgradeInfo info = DataWrapper.unwrap(dw);
			if (info != null) {
				// The time is recorded only when an upgrade exists, so when none is found the next
				// start checks again.
				Config.setUpgradeAlertTime(System.currentTimeMillis());
				Config.setHasNewVersion(true);
				Notification noti = new NotificationCompat.Builder(this).setTicker("亲，请升级应用，若不升级或会影响使用！")
						.setContentTitle("版本升级").setContentText("亲，请升级应用，若不升级或会影响使用！").setSmallIcon(R.drawable.logo)
						.setWhen(System.currentTimeMillis()).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).build();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(info.getUrl()));
				// Tapping the notification opens the upgrade URL in whatever app handles
				// ACTION_VIEW; FLAG_UPDATE_CURRENT replaces the data of an earlier pending intent
				// with request code 0.
				noti.contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				notificationManager.notify(NOTIFY_ID, noti);
			}
		}
	}

	/**
	 * A fixed id makes a later upgrade notice replace the earlier one instead of stacking.
	 */
	public static final int NOTIFY_ID = 0;

	@Background
	void checkFindFriendNum() {
		// The friend-match count is passed on as a string and combined with the badge text in
		// updateTab2Badge.
		DataWrapper<String> dataWrapper = RestClientProxy.getRestClient().queryFindFriendMatchNum();
		String num = DataWrapper.unwrap(dataWrapper);
		updateTab2Badge(num);
	}
	
	@Background
	void hasNews() {
		SubmitResult  res = RestClientProxy.getRestClient(this).queryDraneRiaSign();
		// Any non-null result turns the marker on, whatever its content. This and
		// checkFindFriendNum both set tab2Badge visibility from separate background calls, so
		// whichever UI update runs last decides it.
		if (res != null) {
			Log.e("", "打印结果" + res.getResult());  
			Config.ishow = true;
		} else {
			Config.ishow = false;
		}
		updateTab2ishow(Config.ishow);
	}
	
	@UiThread
	void updateTab2ishow(boolean ishow) {
		if (ishow) {
			tab2Badge.setVisibility(View.VISIBLE);
		} else {
			tab2Badge.setVisibility(View.GONE);
		}
	}
	
	@UiThread
	void updateTab2Badge(String num) {
		// The new text comes from the badge's current text plus the server number; empty or "0"
		// hides the badge, anything else shows it, and the same string goes to the TabB fragment.
		String s = Validator.formatBadgeNum(tab2Badge.getText().toString(), num);
		if (TextUtils.isEmpty(s) || s.equals("0")) {
			tab2Badge.setVisibility(View.GONE);
		} else {
			tab2Badge.setVisibility(View.VISIBLE);
		}
		((TabBFm) (fragments.get(1))).updateBadge(s);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState:" + outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (Env.isDebug())
			Log.i(TAG, "onRestoreInstanceState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Env.isDebug())
			Log.i(TAG, "onResume");
		Log.i(TAG, "root: " + (myViewRoot.getVisibility() == View.VISIBLE) + " "
				+ (myViewRoot.getVisibility() == View.INVISIBLE) + " " + (myViewRoot.getVisibility() == View.GONE)
				+ ", parent:" + (myViewParent.getVisibility() == View.VISIBLE) + " "
				+ (myViewParent.getVisibility() == View.INVISIBLE) + " "
				+ (myViewParent.getVisibility() == View.GONE));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Env.isDebug())
			Log.i(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		Log.i(TAG, this + ",onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, this + ",onDestroy");
		super.onDestroy();
		bus.unregister(this);
	}

	public void queryMembers(SearchWords searchWords) {
		tabAdapter.showTab(0);
		// The cast holds only because showTab(0) has just made the first fragment current; the
		// member list sits at page 2 of that fragment's pager.
		ViewPager viewPager = ((TabAFm) tabAdapter.getCurrentFragment()).getViewPager();
		viewPager.setCurrentItem(2);
		MemberListFragment memberListFragment = (MemberListFragment) ((FragmentStatePagerAdapter) viewPager.getAdapter())
				.getItem(2);
		memberListFragment.query(searchWords);
	}

	public String hello = "hello ";

	private RadioGroup rgs;

	void setIcon() {
		// Each tab button gets the same three-state icon: pressed or checked show the success
		// colour, neither shows grey 0x777777, all at 25dp. States are matched in the order added,
		// so pressed and checked must come before the unchecked, unpressed default.
		StateListDrawable stateListDrawable1 = new StateListDrawable();
		Drawable checkedDrawable = new IconDrawable(this, Iconify.IconValue.fa_user).colorRes(R.color.bbutton_success)
				.sizeDp(25);
		Drawable normDrawable = new IconDrawable(this, Iconify.IconValue.fa_user).color(0x777777).sizeDp(25);
		stateListDrawable1.addState(new int[] { android.R.attr.state_pressed },
				checkedDrawable);
		stateListDrawable1.addState(new int[] { android.R.attr.state_checked },
				checkedDrawable);
		stateListDrawable1.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_pressed },
				normDrawable);
		tabBtn1.setCompoundDrawablesWithIntrinsicBounds(null, stateListDrawable1, null, null);

		StateListDrawable stateListDrawable2 = new StateListDrawable();
		Drawable checkedDrawable2 = new IconDrawable(this, Iconify.IconValue.fa_video_camera)
		.colorRes(R.color.bbutton_success).sizeDp(25);
		Drawable normDrawable2 = new IconDrawable(this, Iconify.IconValue.fa_video_camera).color(0x777777).sizeDp(25);
		stateListDrawable2.addState(new int[] { android.R.attr.state_pressed }, checkedDrawable2);
		stateListDrawable2.addState(new int[] { android.R.attr.state_checked }, checkedDrawable2);
		stateListDrawable2.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_pressed }, normDrawable2);
		tabBtn2.setCompoundDrawablesWithIntrinsicBounds(null, stateListDrawable2, null, null);

		StateListDrawable stateListDrawable3 = new StateListDrawable();
		Drawable checkedDrawable3 = new IconDrawable(this, Iconify.IconValue.fa_comments_o)
				.colorRes(R.color.bbutton_success).sizeDp(25);
		Drawable normDrawable3 = new IconDrawable(this, Iconify.IconValue.fa_comments_o).color(0x777777).sizeDp(25);
		stateListDrawable3.addState(new int[] { android.R.attr.state_pressed }, checkedDrawable3);
		stateListDrawable3.addState(new int[] { android.R.attr.state_checked }, checkedDrawable3);
		stateListDrawable3.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_pressed },
				normDrawable3);
		tabBtn3.setCompoundDrawablesWithIntrinsicBounds(null, stateListDrawable3, null, null);

		StateListDrawable stateListDrawable4 = new StateListDrawable();
		Drawable checkedDrawable4 = new IconDrawable(this, Iconify.IconValue.fa_cog)
				.colorRes(R.color.bbutton_success).sizeDp(25);
		Drawable normDrawable4 = new IconDrawable(this, Iconify.IconValue.fa_cog).color(0x777777).sizeDp(25);
		stateListDrawable4.addState(new int[] { android.R.attr.state_pressed }, checkedDrawable4);
		stateListDrawable4.addState(new int[] { android.R.attr.state_checked }, checkedDrawable4);
		stateListDrawable4.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_pressed },
				normDrawable4);
		tabBtn4.setCompoundDrawablesWithIntrinsicBounds(null, stateListDrawable4, null, null);
	}

	SysMsgWrapper sysMsgWrapper = null;
	boolean friendsChanged = false;

	/**
	 * 设置消息未读数量
	 */
	void setTabCBadge() {
		try {
			// Builds a query for the newest stored message time of the current user; that time is
			// sent to the server so it returns only newer messages.
			QueryBuilder<Result, Integer> queryBuilder = sysMsgDao.queryBuilder();
			queryBuilder.where().eq("ownerId", Config.getUserInfo().getUid());
			queryBuilder.selectRaw("max(time)");
			GenericRawResults<String[]> results = sysMsgDao.queryRaw(queryBuilder.prepareStatementString());
			// With no stored rows for this user, max(time) is SQL NULL, so lastTime can be null on
			// a first run.
			String lastTime = results.getFirstResult()[0];
			querySysMsg(lastTime);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Background
	void querySysMsg(String lastTime) {
		// Runs off the UI thread; the stored messages and the recount below must happen here, and
		// only setMsgNum touches views.
		sysMsgWrapper = RestClientProxy.getRestClient().querySysMsg(lastTime,
				SystemInfo.getInstatnce().mAppVersionCode, SystemInfo.getInstatnce().getDeviceStr());
		if (sysMsgWrapper != null && sysMsgWrapper.getResult() != null) {
			try {
				List<Result> helpMsgs = new ArrayList<Result>();
				for (Result m : sysMsgWrapper.getResult()) {
					m.setOwnerId(Config.getUserInfo().getUid());
					// friendsChanged is a field that nothing resets. Once set, every later
					// call posts UpdateFriendsEvent.
					if (!friendsChanged && m.getSmtid().longValue() == MsgType.ADD_FRIEND_SUCCESS)
						friendsChanged = true;
					// The help types are held back so they can be merged after the loop; all
					// other types are stored at once.
					if (m.getSmtid().longValue() == MsgType.CHECK_HELP_FAIL || m.getSmtid().longValue() == MsgType.CHECK_HELP_SUCCESS || m.getSmtid().longValue() == MsgType.HELP_REPLY) {
						helpMsgs.add(m);
					} else
						sysMsgDao.create(m);
				}
				// 多条祝福合并为1条
				if (helpMsgs.size() == 1) {
					sysMsgDao.create(helpMsgs.get(0));
				} else if (helpMsgs.size() >= 2) {
					// Two or more help messages become one parent row plus children. With three,
					// the first is stored with note "03" and gets an id, then its id is cleared
					// and its note restored; the loop then stores all three, including the first
					// again, with parentId set to that id.
					Result firstHelp = helpMsgs.get(0);
					// 使第一条显示，其他mgs都加在其下
					String tempNote = firstHelp.getNote();
					firstHelp.setNote("0" + helpMsgs.size());
					sysMsgDao.create(firstHelp);
					Long helpId = firstHelp.getId();
					firstHelp.setId(null);
					firstHelp.setNote(tempNote);
					for (Result msg : helpMsgs) {
						msg.setParentId(helpId);
						sysMsgDao.create(msg);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (java.lang.NullPointerException e) {
				// A null during processing skips the unread recount and the badge update for this
				// run.
				e.printStackTrace();
				return;
			}
		}
		// 计算未读
		try {
			// Counts this user's rows with state "1" and no parent, so a merged help group counts
			// once through its parent row, not once per child.
			unReadNum = sysMsgDao.queryBuilder().where().eq("ownerId", Config.getUserInfo().getUid()).and()
					.eq("state", "1").and().isNull("parentId").countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		setMsgNum((int) unReadNum);
		if (friendsChanged) {
			bus.post(new FriendListFragment.UpdateFriendsEvent());
		}
	}

	/**
	 * Written by querySysMsg in the background and lowered by decrement; it holds the number the
	 * badge shows.
	 */
	long unReadNum;

	@UiThread
	void setMsgNum(int num) {
		// The text is always set, but a count of 0 leaves the visibility as it was.
		badge.setText(String.valueOf(num));
		if (num != 0) {
			badge.setVisibility(View.VISIBLE);
		}
	}

	/*****************************************
	 * Start, Otto Subscribe Area */

	@Subscribe
	public void decrement(Result m) {
		// 互动不计入未读数
		if (!MsgType.isItemOfGroup(m)) {
			// Otto calls the subscriber on the posting thread and this one sets views directly, so
			// Result events must be posted from the main thread. Reaching 0 or below hides the
			// badge; for example 1 becomes 0, shows "0" and is hidden.
			if (--unReadNum <= 0) {
				badge.setText("0");
				badge.setVisibility(View.GONE);
			} else {
				badge.setText(String.valueOf(unReadNum));
			}
		}
	}

	/* End, Otto Subscribe Area
	*****************************************/

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A "login" extra sends the user back to login; an intent with action "newmsg" instead
		// opens the first tab.
		if ("login".equals(intent.getStringExtra(EXTRA_KEY))) {
			LoginActivity_.intent(this).start();
			finish();
		} else if ("newmsg".equals(intent.getAction())) {
			// The click switches the adapter to the first fragment before the cast below, then its
			// pager is moved to page 0.
			tabBtn1.performClick();
			((TabAFm) tabAdapter.getCurrentFragment()).getViewPager().setCurrentItem(0);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		JYApplication.getInstance().finishActs();
	}
}
