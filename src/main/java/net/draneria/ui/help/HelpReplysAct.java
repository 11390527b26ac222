/*
 * Shows one help topic with its replies and lets the user reply, mention members and delete the
 * topic. Opening first resolves the topic id from the passed topic or the mid extra. Then
 * background calls load the topic and its replies, and UI-thread methods bind the results. Typing
 * '@' opens the member chooser, and its result comes back through onResult to be spliced into the
 * text box. Sending goes through sendReply, then replyHelp on a background thread, which addresses
 * the reply to curToReply when set and updates the reply list and counter on success.
 */
package net.draneria.ui.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Config;
import net.draneria.base.Msg;
import net.draneria.model.DataWrapper;
import net.draneria.model.SubmitResult;
import net.draneria.model.help.Result;
import net.draneria.model.help.huifu.HuifuWrapper;
import net.draneria.model.help.reply.HelpReplysWrapper;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.member.FacesFrag_;
import net.draneria.ui.member.chooser.MemberChooserAct_;
import net.draneria.util.DateUtil;
import net.draneria.util.Validator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.help_reply)
public class HelpReplysAct extends BaseActionBarActivity {
	private final String TAG = HelpReplysAct.class.getSimpleName();

	@FragmentById
	HelpReplyListFrag lfHelpReplys;

	@ViewById
	HelpTopicItemView helpTopicItemView;

	/**
	 * Text box shared by replies, mentions and the emoji panel, which is built with this box's id
	 * as its target.
	 */
	@ViewById(R.id.et_sendmessage)
	EditText etReply;
	@ViewById(R.id.svHelpReply)
	ScrollView svHelpReply;

	@Extra
	Long mid;
	@Extra
	Result helpTopicItem;

	/**
	 * Emoji panel, created on the first tap of the faces button and afterwards only shown or
	 * hidden.
	 */
	Fragment facesFrag;

	@SystemService
	InputMethodManager imm;
	@ViewById(R.id.rl_bottom)
	RelativeLayout rlBottom;
	HelpReplysWrapper helpReplysWrapper;
	/**
	 * Reply being answered; null means new replies go to the topic itself.
	 */
	net.draneria.model.help.reply.Result curToReply;

	/**
	 * Members already mentioned; handed to the chooser so it starts from this selection and
	 * replaced by whatever it returns.
	 */
	@Extra
	List<net.draneria.model.member.Result> choosedList;
	/**
	 * Position of the '@' that opened the chooser, so onResult knows which character to replace.
	 */
	int curIndex;
	private final int RC_CHOOSE_MEMBER = 0;

	@SuppressWarnings("unchecked")
	@OnActivityResult(RC_CHOOSE_MEMBER)
	void onResult(Intent data) {
		if (data != null) {
			choosedList = (List<net.draneria.model.member.Result>) data
					.getExtras().getSerializable("choosedList");
			if (choosedList != null) {
				StringBuilder content = new StringBuilder(etReply.getText()
						.toString());
				String tempStr = "";
				for (net.draneria.model.member.Result m : choosedList) {
					if (!content.toString().contains(
							"@" + m.getUsername() + " ")) {
						tempStr += "@" + m.getUsername() + " ";
					}
				}
				// Replaces the typed '@' with the mentions not yet in the text. For example, "hi
				// @" with curIndex 3 and a chosen "bob" becomes "hi @bob ". If "@bob " is already
				// present, tempStr is empty and the '@' is simply removed.
				content.replace(curIndex, curIndex + 1, tempStr);
				etReply.setText(content);
				etReply.setSelection(content.length());
			}
		}

	}

	@TextChange(R.id.et_sendmessage)
	void onEtReplyTextChange(CharSequence text, TextView et, int before,
			int start, int count) {
		Log.i(TAG, "text:" + text + " before:" + before + " start:" + start
				+ " count:" + count);
		// Only a single inserted '@' counts, so pasted text or the whole-text setText in onResult
		// does not reopen the chooser. The chooser is capped at 6 members.
		if (count == 1 && text.charAt(start) == '@') {
			Log.i(TAG, "@ success");
			curIndex = start;
			MemberChooserAct_.intent(this).choosedList(choosedList).max(6)
					.startForResult(RC_CHOOSE_MEMBER);
		}
	}

	@Click(R.id.et_sendmessage)
	void focusEtMsg() {
		Log.e("log", "hhhh=================");
		hideFaces();
		etReply.requestFocus();
		imm.showSoftInput(etReply, 0);

	}

	@Click(R.id.ivFaces)
	void popFaces() {
		Config.hhhh = "1";
		// The first tap creates and adds the panel; later taps toggle it. The keyboard is hidden
		// each time the panel appears, so the two never overlap.
		if (this.facesFrag == null) {
			facesFrag = FacesFrag_.builder().etMsgId(etReply.getId()).build();
			etReply.requestFocus();
			hideInput();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.help_topic_layout, facesFrag, "faces")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
		} else {
			if (facesFrag.isVisible()) {
				hideFaces();
			} else {
				hideInput();
				getSupportFragmentManager()
						.beginTransaction()
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.show(facesFrag).commit();
			}
		}
	}

	void hideFaces() {
		if (this.facesFrag != null && this.facesFrag.isVisible()) {
			getSupportFragmentManager()
					.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.hide(this.facesFrag).commit();
		}
	}

	void hideInput() {
		imm.hideSoftInputFromWindow(etReply.getWindowToken(), 0);
	}

	@AfterViews
	void initHraViews() {
		Log.i("testactfrag", "initHraViews");
		setTitle("详情");

		// A passed topic supplies its id but is still fetched again. Replies are always queried
		// with the resolved mid.
		if (helpTopicItem != null) {
			this.mid = helpTopicItem.getMid();
			queryHelpTopic();
		} else if (mid != null) {
			queryHelpTopic();
		}
		queryHelpReplys(mid);

		etReply.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		etReply.setOnTouchListener(new View.OnTouchListener() {
			int touch_flag = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touching the text box closes the emoji panel. Returning false lets the box still
				// take focus and open the keyboard.
				hideFaces();
				return false;
			}
		});

	}

	@Background
	void queryHelpTopic() {
		DataWrapper<Result> dataWrapper = RestClientProxy.getRestClient()
				.queryHelpTopic(mid);
		// A null wrapper does nothing; an empty result shows a dialog whose button closes the
		// activity.
		if (dataWrapper != null) {
			this.helpTopicItem = dataWrapper.getResult();
			if (this.helpTopicItem != null)
				bind();
			else
				alert(this, "无此骄莺圈信息，或此信息已被删除");
		}
	}

	public void alert(final Context context, final String msg) {
		alert(context, "提示", msg);
	}

	public void alert(final Context context, final String title,
			final String msg) {
		// Dialogs must be shown on the main thread, so a call from a background method is posted
		// to the main looper. Both paths build the same non-cancelable dialog that finishes the
		// activity when confirmed.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() { // 使用handler的post方法
				@Override
				public void run() {
					new AlertDialog.Builder(context).setTitle(title)
							.setMessage(msg)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setCancelable(false).show();
				}
			});
		}
	}

	@UiThread
	void bind() {
		// Clearing the replies makes the item view's inflateReplys return early, so replies appear
		// only in the list fragment and not inline.
		helpTopicItem.setReplys(null);
		helpTopicItemView.bind(helpTopicItem);
		helpTopicItemView.textView3.setClickable(false);
		helpTopicItemView.llReply.setVisibility(View.GONE);
		helpTopicItemView.findViewById(R.id.bHelpReplyMore).setVisibility(View.GONE);
		// Set after bind so it replaces the item view's own click handling, which expects a
		// HelpTopicsAct host. Here it only retargets the reply at the topic.
		helpTopicItemView.tvHelpComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String hint = "回复骄莺圈";
				curToReply = null;
				etReply.setHint(hint);
				etReply.requestFocus();
			}
		});

		// Replaces the item view's delete handler in the same way, so the topic is deleted by this
		// activity's deleteHelp with mid.
		helpTopicItemView.textView_delete
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Dialog alertDialog = new AlertDialog.Builder(
								HelpReplysAct.this)
								.setMessage("您确定删除该条信息吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 确定按钮的处理事件

												deleteHelp(mid);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create();
						alertDialog.show();
					}
				});

	}

	@Background
	void deleteHelp(Long mid) {
		SubmitResult res = RestClientProxy.getRestClient().deleteDraneRia(
				mid + "");
		// On success the activity closes, and Config.helpTopicsAction is set to "2" before finish.
		if (res != null) {
			Msg.shortToast(this, "删除成功！");
			Config.helpTopicsAction = "2";
			finish();
		}
	}

	@Background
	void queryHelpReplys(Long mid) {
		Log.i(TAG, "queryHelpReplys1");
		// The wrapper is stored in the field before lfHelpReplys.request() is called, so it is
		// already set when the fragment is asked to load.
		helpReplysWrapper = RestClientProxy.getRestClient(this)
				.queryHelpReplys(mid);
		if (helpReplysWrapper != null) {
			Log.i(TAG, "queryHelpReplys2");
			lfHelpReplys.request();
		} else
			Log.i(TAG, "queryHelpReplys2 null");
	}

	@Click(R.id.bSendMsg)
	void sendReply() {
		if (!Validator.isEmpty(this, etReply)) {
			replyHelp(etReply.getText().toString());
			// The box is cleared right away, before the background send finishes, so a failed send
			// leaves no text to retry.
			etReply.setText("");
			imm.hideSoftInputFromWindow(etReply.getWindowToken(), 0);
		}
	}

	@Background
	void replyHelp(String content) {
		net.draneria.model.help.reply.Result replyResult = new net.draneria.model.help.reply.Result();
		// The reply is built locally from the current user's info and the local time, so it can be
		// shown at once without refetching.
		replyResult.setIcon(Config.getUserInfo().getIcon());
		replyResult.setMutualhelp(content);
		replyResult.setTime(DateUtil.getLocalDateStr(new Date()));
		replyResult.setUid(Config.getUserInfo().getUid());
		replyResult.setUsername(Config.getUserInfo().getUsername());
		// Set by setReplyTo and cleared by the topic's comment button. While it is set, every
		// reply sent is addressed to that user.
		if (curToReply != null) {
			replyResult.setToUid(curToReply.getUid());
			replyResult.setToUsername(curToReply.getUsername());
		}

		// The reply is posted under helpTopicItem's mid, so helpTopicItem must be non-null by the
		// time the user sends.
		HuifuWrapper sr = RestClientProxy.getRestClient().replyDraneRia(
				helpTopicItem.getMid(), replyResult);

		if (sr != null) {
			Msg.shortToast(this, "回复成功！");
			lfHelpReplys.addMyReply(replyResult);
			// The counter is raised locally rather than reread, and updateReplyNum applies it on
			// the UI thread.
			helpTopicItem.setReplyNum(helpTopicItem.getReplyNum() + 1);
			updateReplyNum();
			if (!Config.isfromnew) {
				Config.isfromnew = false;
				// The server's mhid is copied in before the reply is handed to
				// HelpTopicsAct.MainAct, so the list activity holds the same id as the server.
				replyResult.setMhid(sr.getResult().getMhid());
				// 从骄莺圈列表回复的，同一数据，需要更新
				HelpTopicsAct.MainAct.replyHelpInUi(replyResult);
			}

		}
	}

	@UiThread
	void updateReplyNum() {
		helpTopicItemView.tvHelpComment.setText(helpTopicItem.getReplyNum()
				+ "");
	}

	/**
	 * Called with a reply to answer; it stays the target until the topic's comment button clears
	 * it.
	 */
	public void setReplyTo(net.draneria.model.help.reply.Result m) {
		curToReply = m;
		String hint = "回复" + m.getUsername();
		etReply.setHint(hint);
		etReply.requestFocus();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
}
