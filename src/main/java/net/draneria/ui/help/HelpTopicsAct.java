/*
 * Runs the screen that lists help topics under an image banner and lets the user reply to a topic
 * or to one of its replies. Setup puts the topic list fragment in place, sets a custom action bar
 * and fetches banner images in the background; initData then binds them to the banner and adds the
 * banner as the list's header. A reply starts with showInput or setcurtopic, which record the
 * topic, reply index and list adapter in fields that sendComment, replyHelp and replyHelpInUi
 * later read, so one of them must run first. Typing '@' opens a member chooser whose picks are
 * written back into the text. The faces fragment and the soft keyboard are toggled so that one
 * hides when the other shows.
 */
package net.draneria.ui.help;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Config;
import net.draneria.base.Msg;
import net.draneria.model.SubmitResult;
import net.draneria.model.help.HelpTopicsWrapper;
import net.draneria.model.help.huifu.HuifuWrapper;
import net.draneria.model.member.Result;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.activity.ActivitySearchJYQFrag_;
import net.draneria.ui.member.FacesFrag_;
import net.draneria.ui.member.chooser.MemberChooserAct_;
import net.draneria.util.DateUtil;
import net.draneria.util.Validator;
import net.draneria.widget.BannerView;
import net.draneria.widget.ImagePageAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringEscapeUtils;

@EActivity(R.layout.help_topic)
@OptionsMenu(R.menu.help_topics)
@SuppressLint("NewApi")
public class HelpTopicsAct extends BaseActionBarActivity implements
		StickyLayout.OnGiveUpTouchEventListener {

	/**
	 * Points at the most recent instance; it is reassigned in both initHtaViews and onResume.
	 */
	public static HelpTopicsAct MainAct;

	@ViewById(R.id.et_sendmessage)
	EditText etMsg;

	@ViewById(R.id.rl_bottom)
	RelativeLayout rlBottom;

	/**
	 * Members already picked; passed to the chooser so it starts from them, and replaced by the
	 * chooser's result.
	 */
	@Extra
	List<Result> choosedList;

	/**
	 * Index in etMsg of the '@' just typed, which onResult replaces with the chosen names.
	 */
	int curIndex;

	/**
	 * Created on the first popFaces call, then only shown or hidden.
	 */
	Fragment facesFrag;

	@SystemService
	InputMethodManager imm;

	private Handler mHandler;

	private int keyboardHeight = 550;

	private int screenHeight = 1280;

	private int statusBarHeight = 50;

	private int listViewVisibleHeight;

	private int currentPosition;

	/**
	 * -1 means the reply targets the topic itself; otherwise it indexes curTopic's reply list.
	 */
	private int replyedIndex;

	private net.draneria.model.help.Result curTopic;

	/**
	 * The plain adapter behind the list, unwrapped from any header wrapper so replyHelpInUi can
	 * call notifyDataSetChanged on it.
	 */
	private BaseAdapter curAdapter;

	private ListView lv;

	int width;
	int height;
	private final String TAG = HelpTopicsAct.class.getSimpleName();

	// 双击事件的延时，当在规定的时间内没有再次触发点击事件时，则为单击；否则为双击。
	private final static int DOUBLE_CLICK_TIME = 350;
	/**
	 * Shared between the UI thread and the timer thread in the action bar click handler, hence
	 * volatile.
	 */
	private volatile boolean waitDouble = true;

	BannerView vBanner;
	ImagePageAdapter imagePageAdapter;
	/**
	 * Banner URLs, one for each topic that has an image, read by the banner adapter built in
	 * initData.
	 */
	ArrayList<String> mImageUrl = null;

	/**
	 * Header view holding the banner, added to the topic list in initData.
	 */
	View mview;

	@TextChange(R.id.et_sendmessage)
	void onEtReplyTextChange(CharSequence text, TextView et, int before,
			int start, int count) {
		Log.i(TAG, "text:" + text + " before:" + before + " start:" + start
				+ " count:" + count);
		// A count of 1 means a single character was inserted at start, so a pasted or deleted '@'
		// does not open the chooser.
		if (count == 1) {
			if (text.charAt(start) == '@') {
				Log.i(TAG, "@ success");
				curIndex = start;
				MemberChooserAct_.intent(this).choosedList(choosedList).max(6)
						.startForResult(RC_CHOOSE_MEMBER);
			}
		}
	}

	private final int RC_CHOOSE_MEMBER = 0;

	@OnActivityResult(RC_CHOOSE_MEMBER)
	void onResult(Intent intent) {
		if (intent != null) {
			choosedList = (List<Result>) intent.getExtras().getSerializable(
					"choosedList");
			if (choosedList != null) {
				StringBuilder content = new StringBuilder(etMsg.getText()
						.toString());
				String tempStr = "";
				for (Result m : choosedList) {
					// Names already in the text as "@name " are not added again.
					if (!content.toString().contains("@" + m.getUsername() + " ")) {
						tempStr += "@" + m.getUsername() + " ";
					}
				}
				// Replaces the single '@' at curIndex with the new names. For "hi @" with curIndex
				// 3 and picks A and B, the text becomes "hi @A @B ". If every pick is already
				// present, tempStr is empty and the '@' is simply removed.
				content.replace(curIndex, curIndex + 1, tempStr);
				etMsg.setText(content);
				etMsg.setSelection(content.length());
			}
		}
	}

	@AfterViews
	void initHtaViews() {
		MainAct = this;
		// Resets the action flag that onResume checks, so a pending "2" or "3" is dropped after a
		// rebuild.
		Config.helpTopicsAction = "1";
		// 标题栏设置

		setTitle("\u9a84\u83ba\u5708");

		WindowManager wm = this.getWindowManager();

		mview = getLayoutInflater().inflate(R.layout.table_title, null);

		vBanner = (BannerView) mview.findViewById(R.id.viewBanner);

		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		// Gives the banner a 16:9 shape; a width of 1080 yields a height of 607.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, width*9/16);
		vBanner.setLayoutParams(params);

		HelpTopicListFrag_ helpTopicListFrag = new HelpTopicListFrag_();
		// The tag is how initData and giveUpTouchEvent find this fragment again.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_layout, helpTopicListFrag,"helpTopicListFrag").commit();

		final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_layout);

		ImageView ivBack = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.mytext2);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HelpTopicsAct.this.finish();
			}
		});

		// The listener sits on the custom view itself, so the switch only acts when that view's
		// own id matches one of the cases.
		actionBar.getCustomView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (arg0.getId())
				{
				case R.id.ll_topbar:
					// The first click clears the flag and starts a 350 ms timer. A second click
					// within that window sets the flag back and calls doubleClick, so the timer
					// thread then finds it true and skips singleClick.
					if(waitDouble)
					{
						waitDouble = false;
						Thread thread = new Thread(){
							@Override
							public void run() {
								try {
									sleep(DOUBLE_CLICK_TIME);
									if( ! waitDouble){
										waitDouble = true;
										singleClick();	// 当在规定的时间内没有再次触发点击事件时，则为单击	
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
						thread.start();
					}else{
						waitDouble = true;
						doubleClick();// 双击
					}	
					break;
				case R.id.mytext1:
					Toast.makeText(HelpTopicsAct.this, "d234567", Toast.LENGTH_LONG).show();	
					break;
				}
			}
		});
		
		// Runs in the background and hands off to initData on the UI thread once the URLs are
		// collected.
		DraneRiaImage();
	}

	/**
	 * Rebuilds the whole screen: it replaces the list fragment, refetches the banner images and
	 * restarts banner scrolling.
	 */
	void initgg() {
		initHtaViews();
		vBanner.startAutoScroll();
	}

	private void singleClick() {};
	
	private void doubleClick(){
		initHtaViews();
		vBanner.startAutoScroll();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@OptionsItem(R.id.menu_public)
	void publishNewHelp() {
		PublishEditAct_.intent(this).start();
	}

	@OptionsItem(R.id.menu_secrch)
	void search() {
		// Any earlier search dialog is removed in the same transaction, so repeated taps leave
		// only one on screen.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"actSearchDlgFrag");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// Create and show the dialog.

		ActivitySearchJYQFrag_ newFragment = (ActivitySearchJYQFrag_) ActivitySearchJYQFrag_.builder().build();
		newFragment.show(ft, "actSearchDlgFrag");
	}

	/**
	 * 显示回复输入框。
	 * 
	 * @param replyedIndex
	 *            如果是对求助回复，则为-1，否则就是对回复者进行回复。
	 */
	void showInput(net.draneria.model.help.Result m, ListView lv,
			int replyedIndex) {

		this.curTopic = m;
		this.replyedIndex = replyedIndex;
		this.lv = lv;
		rlBottom.setVisibility(View.VISIBLE);
		etMsg.requestFocus();
		imm.showSoftInput(etMsg, 0);
		// 更改hint
		if (replyedIndex == -1)
			etMsg.setHint("\u56de\u590d" + m.getUsername() + "\u7684\u9a84\u83ba\u5708");
		else
			etMsg.setHint("\u56de\u590d"
					+ m.getReplys().get(replyedIndex).getUsername());

		// The list may be wrapped in a HeaderViewListAdapter once the banner header is added, so
		// the inner adapter is extracted.
		ListAdapter adapter = lv.getAdapter();

		if (adapter instanceof HeaderViewListAdapter) {
			curAdapter = (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter())
					.getWrappedAdapter();
		} else {
			curAdapter = (BaseAdapter) adapter;
		}
		// Blocks the calling thread for 80 ms after asking for the keyboard.
		wait(80);
	}

	/**
	 * 隐藏软键盘。
	 */
	void hideInput() {
		// 隐藏键盘
		imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
		wait(80);
	}

	@Click(R.id.iv_showFace)
	void popFaces() {
		// On the first call the faces fragment is created with etMsg's id, and the keyboard is
		// hidden before it is added.
		if (facesFrag == null) {
			facesFrag = FacesFrag_.builder().etMsgId(etMsg.getId()).build();
			
			etMsg.requestFocus();

			hideInput();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.help_topic_layout, facesFrag, "faces")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
		} else {
			// Toggle the visibility
			if (facesFrag.isVisible()) {
				// When faces are visible, a tap brings the keyboard back and hides the faces;
				// otherwise the keyboard is hidden and the faces are shown.
				showInput(curTopic, lv, replyedIndex);
				hideFaces();
			} else {
				hideInput();
				getSupportFragmentManager().beginTransaction()
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.show(facesFrag).commit();
			}
		}
	}

	/**
	 * 隐藏表情栏目。
	 */
	void hideFaces() {
		if (facesFrag != null && facesFrag.isVisible()) {
			getSupportFragmentManager()
					.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.hide(facesFrag).commit();
			wait(80);
		}
	}

	@Click(R.id.btn_send)
	void sendComment() {
		if (Validator.isEmpty(this, etMsg)) {
			Msg.shortToast(this, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		} else {
			// replyHelp runs in the background, so the text is passed in before the field is
			// cleared.
			replyHelp(etMsg.getText().toString());
			etMsg.setText("");
			hideInput();
			hideFaces();
		}
	}

	@Click(R.id.et_sendmessage)
	void focusEtMsg() {
		// Reopens the input with the stored topic, list and reply index, and closes the faces
		// panel.
		showInput(curTopic, lv, replyedIndex);
		hideFaces();
	}

	@Background
	void DraneRiaImage() {

		// Filled here, off the UI thread, and put in place of the shown list only when full.
		ArrayList<String> imageUrl = new ArrayList<String>();

		HelpTopicsWrapper helpTopicsWrapper = RestClientProxy.getRestClient()
				.draneRiaImage();
		// A null wrapper leaves mImageUrl and the banner unchanged.
		if (helpTopicsWrapper != null) {
			if (helpTopicsWrapper.getResult() != null) {

				for (int i = 0; i < helpTopicsWrapper.getResult().size(); i++) {
					// A topic without a picture hides the banner (on the UI thread) and adds none.
					if (helpTopicsWrapper.getResult().get(i).getImage2() == null) 
					{
						runOnUiThread(new Runnable() {
							public void run() {
								vBanner.setVisibility(View.GONE);
							}
						});
						continue;
					}
					// Keeps the first comma-separated item between the outer brackets and
					// unescapes it. For a value written as "[u1,u2]", the result is "u1".
					String firstImage = helpTopicsWrapper.getResult().get(i)
							.getImage2().toString();
					// 取第一张图片地址
					firstImage = StringEscapeUtils.unescapeJava(firstImage.substring(1,
							firstImage.length() - 1).split(",")[0]);
					Log.e("log", "sss=" + firstImage);
					imageUrl.add(firstImage);
				}
				// The full list is published only after the loop ends, and the banner is then
				// built from it.
				mImageUrl = imageUrl;
				initData(helpTopicsWrapper);
			}
		} else {
			Log.e("log", "\u6253\u53701\u7ed3\u679c\u56fe\u7247\u8f6e\u64adDraneRiaImage=\uff1a-----------");
		}
	}

	@Background
	void hasNews() {
		// Calls four endpoints in turn and only logs each result, or logs a marker when a result
		// is null.
		HelpTopicsWrapper helpTopicsWrapper = RestClientProxy.getRestClient()
				.draneRiaImage();
		if (helpTopicsWrapper != null) {
			Log.e("log",
					"\u6253\u53701\u7ed3\u679c\u56fe\u7247\u8f6e\u64ad\u7ed3\u679cDraneRiaImage\u662f\uff1a"
							+ helpTopicsWrapper
									.getResult()
									.get(0)
									.getImageUrls()
									.toString()
									.substring(
											1,
											helpTopicsWrapper.getResult()
													.get(0).getImageUrls()
													.length() - 1));
		} else {
			Log.e("log", "\u6253\u53701\u7ed3\u679c\u56fe\u7247\u8f6e\u64adDraneRiaImage=\uff1a-----------");
		}

		SubmitResult signRes = RestClientProxy.getRestClient()
				.queryDraneRiaSign();
		if (signRes != null) {
			Log.e("", "\u6253\u53701\u7ed3\u679c\u6d88\u606fqueryDraneRiaSign=" + signRes.getResult());
		} else {
			Log.e("", "\u6253\u53701\u7ed3\u679c\u6d88\u606fqueryDraneRiaSign-");
		}

		SubmitResult imageRes = RestClientProxy.getRestClient().testimage();
		if (imageRes != null) {
			Log.e("log", "\u6253\u53701\u7ed3\u679c\u56fe\u7247\u8f6e\u64ad\u7ed3\u679c\u662f\uff1a" + imageRes.getResult());
		} else {
			Log.e("log", "\u6253\u53701\u7ed3\u679c\u56fe\u7247\u8f6e\u64ad=\uff1a-----------");
		}

		// 测试接口
		SubmitResult res = RestClientProxy.getRestClient().testsign();
		if (res != null) {
			Log.e("", "\u6253\u53701\u7ed3\u679c\u6d88\u606f=" + res.getResult());
		} else {
			Log.e("", "\u6253\u53701\u7ed3\u679c\u6d88\u606f-");
		}
	}

	/**
	 * 回复求助。
	 * 
	 * @param content
	 */
	@Background
	void replyHelp(String content) {

		net.draneria.model.help.reply.Result replyResult = new net.draneria.model.help.reply.Result();
		replyResult.setIcon(Config.getUserInfo().getIcon());
		replyResult.setMutualhelp(content);
		replyResult.setTime(DateUtil.getLocalDateStr(new Date()));
		replyResult.setUid(Config.getUserInfo().getUid());
		replyResult.setUsername(Config.getUserInfo().getUsername());

		// When replying to a reply, the target user's id and name come from that reply in
		// curTopic.
		if (replyedIndex != -1) {
			replyResult.setToUid(curTopic.getReplys().get(replyedIndex)
					.getUid());
			replyResult.setToUsername(curTopic.getReplys().get(replyedIndex)
					.getUsername());
		}

		Log.e("log", "curTopic.getMid()=" + curTopic.getMid());

		// Posts the reply under the topic's mid; a null response means no toast and no change to
		// the list.
		HuifuWrapper sr = RestClientProxy.getRestClient().replyDraneRia(
				curTopic.getMid(), replyResult);
		if (sr != null) {

			// The server-assigned id is stored on the local copy so deleteReply can later address
			// it.
			replyResult.setMhid(sr.getResult().getMhid());
			Msg.shortToast(this, "\u56de\u590d\u6210\u529f\uff01");
			replyHelpInUi(replyResult);
		}
	}

	@UiThread
	void replyHelpInUi(net.draneria.model.help.reply.Result m) {
		if (curTopic == null) {
			rlBottom.setVisibility(View.GONE);
		} else {
			// Updates the in-memory topic and refreshes the adapter captured by showInput or
			// setcurtopic, so the new reply appears without a reload.
			curTopic.setReplyNum(curTopic.getReplyNum() + 1);

			curTopic.getReplys().add(m);
			curAdapter.notifyDataSetChanged();
			rlBottom.setVisibility(View.GONE);
		}
	}

	/**
	 * 删除求助。
	 */
	@Background
	void deleteHelp(net.draneria.model.help.Result m) {
		// 删除骄莺圈

		SubmitResult res = RestClientProxy.getRestClient().deleteDraneRia(
				m.getMid() + "");

		// On success the whole screen is rebuilt through initgg instead of removing the single
		// item.
		if (res != null) {
			Msg.shortToast(this, "\u5220\u9664\u6210\u529f\uff01");
			deleteHelpInUi();
		}
	}

	@UiThread
	void deleteHelpInUi() {
		initgg();
	}

	/**
	 * 删除回复。
	 */
	@Background
	void deleteReply(net.draneria.model.help.reply.Result m) {
		// 删除回复

		Log.e("log", "\u4e0d\u80fd===" + m.getMhid());
		SubmitResult res = RestClientProxy.getRestClient().deleteDraneRiaHelp(
				m.getMhid() + "");

		if (res != null) {
			Msg.shortToast(this, "\u5220\u9664\u6210\u529f\uff01");
			deleteReplyInUi();
		}
	}

	@UiThread
	void deleteReplyInUi() {
		initgg();
	}

	/**
	 * Records the topic and its unwrapped list adapter without opening the input bar, so a later
	 * replyHelpInUi can update that list.
	 */
	void setcurtopic(net.draneria.model.help.Result m, ListView lv) {
		this.curTopic = m;

		ListAdapter adapter = lv.getAdapter();

		if (adapter instanceof HeaderViewListAdapter) {
			curAdapter = (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter())
					.getWrappedAdapter();
		} else {
			curAdapter = (BaseAdapter) adapter;
		}

	};

	void hideBottom() {
		// Acts only while the input is visible; it clears focus and closes the bar, the keyboard
		// and the faces panel.
		if (etMsg.getVisibility() == View.VISIBLE) {
			etMsg.clearFocus();
			rlBottom.setVisibility(View.GONE);
			hideInput();
			hideFaces();
		}
	}

	/**
	 * Sleeps on whichever thread calls it; an interrupt is only printed and ends the wait early.
	 */
	void wait(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}

	@UiThread
	void initData(HelpTopicsWrapper helpTopicsWrapper) {

		// The page count is fixed to the number of URLs collected in DraneRiaImage.
		imagePageAdapter = new ImagePageAdapter(this, mImageUrl.size());
		imagePageAdapter
				.addImagePageAdapterListener(new ImagePageAdapter.ImagePageAdapterListener() {

					@Override
					public void dispalyImage(ImageView banner, final int position) {

						// Each page loads its URL through the shared ImageLoader and, on tap,
						// opens the replies screen for the topic at the same position.
						if (mImageUrl != null && mImageUrl.size() > 0) {
							ImageLoader.getInstance().displayImage(
									mImageUrl.get(position), banner);
							banner.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {

									// The position indexes both mImageUrl and
									// helpTopicsWrapper.getResult(). These stay aligned only
									// because DraneRiaImage adds exactly one URL per result, in
									// order.
									Config.isfromnew = true;
									HelpReplysAct_
											.intent(HelpTopicsAct.this)
											.helpTopicItem(
													helpTopicsWrapper
															.getResult().get(
																	position))
											.start();
								}
							});
						}
					}
				});
		vBanner.setBannerAdapter(imagePageAdapter);

		// 把广告栏加入header
		HelpTopicListFrag helpTopicListFrag = (HelpTopicListFrag) getSupportFragmentManager()
				.findFragmentByTag("helpTopicListFrag");
		// Adds the banner header to the list fragment found by the tag set in initHtaViews.
		helpTopicListFrag.getListView().addHeaderView(mview, null, true);
		helpTopicListFrag.getListView().setHeaderDividersEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MainAct = this;

		// Config.helpTopicsAction is set elsewhere. "2" reinitialises the screen as after a
		// delete, and "3" appends Config.newreplyResult to curTopic. It is reset to "1" so each is
		// handled only once.
		if (Config.helpTopicsAction.equals("2")) {
			deleteReplyInUi();
			Config.helpTopicsAction = "1";
		} else if (Config.helpTopicsAction.equals("3")) {
			replyHelpInUi(Config.newreplyResult);
			Config.helpTopicsAction = "1";
		}
		// Scrolling restarts on each resume and is stopped in onDestroy.
		vBanner.startAutoScroll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		vBanner.stopAutoScroll();
	}

	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		boolean flag = false;
		HelpTopicListFrag helpTopicListFrag = (HelpTopicListFrag) getSupportFragmentManager()
				.findFragmentByTag("helpTopicListFrag");
		// Returns true only when the list is at its very top: the first item is visible and its
		// top edge is not scrolled above the list. An empty list has no child and returns false.
		if (helpTopicListFrag.getListView().getFirstVisiblePosition() == 0) {
			View view = helpTopicListFrag.getListView().getChildAt(0);

			if (view != null) {
				flag = view.getTop() >= 0;
			}
		}
		return flag;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Removing any pending message first makes repeated calls restart the 5000 ms countdown
	 * instead of stacking messages.
	 */
	private void resetTime() {
		mHandler.removeMessages(SHOW_ANOTHER_ACTIVITY);
		Message msg = mHandler.obtainMessage(SHOW_ANOTHER_ACTIVITY);
		mHandler.sendMessageDelayed(msg, 5000);
	};

	int SHOW_ANOTHER_ACTIVITY = 11;

	{
		// Built during construction, so the handler uses the looper of the thread that creates the
		// activity. When the message fires it closes the input bar and the keyboard.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == SHOW_ANOTHER_ACTIVITY) {
					rlBottom.setVisibility(View.GONE);
					hideInput();
				}
			}
		};
	}

	/**
	 * Computes the list height left above the keyboard and the input bar. With a 100-pixel bar,
	 * 1280 - 550 - 100 - 50 gives 580. It also shifts currentPosition by the number of list
	 * headers.
	 */
	private int setYOffset(ListView listView) {
		// 移动listView的offset
		listViewVisibleHeight = screenHeight - keyboardHeight
				- rlBottom.getHeight() - statusBarHeight;
		currentPosition += listView.getHeaderViewsCount();
		return listViewVisibleHeight;
	}
}
