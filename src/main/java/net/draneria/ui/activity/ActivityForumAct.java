package net.draneria.ui.activity;

import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Date;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Config;
import net.draneria.base.Msg;
import net.draneria.model.ActivityReply;
import net.draneria.model.SubmitResult;
import net.draneria.model.member.Member;
import net.draneria.network.RestClientProxy;
import net.draneria.util.DateUtil;
import net.draneria.util.Validator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

/**
 * Replies of one activity, with a bottom bar to post a reply or answer a listed one.
 */
@EActivity(R.layout.activity_forum)
public class ActivityForumAct extends BaseActionBarActivity {

	/**
	 * Read directly by ActForumListFrag.
	 */
	@Extra
	String aid;

	@FragmentById
	ActForumListFrag lfActForum;

	@ViewById
	EditText etActReply;

	@SystemService
	InputMethodManager imm;

	/**
	 * Set by setReplyTo. While set, every reply sent is addressed to its author.
	 */
	ActivityReply curToReply;

	@AfterViews
	void initAfaViews() {
		setTitle("讨论区");
	}

	/**
	 * Reached when reused through CLEAR_TOP | SINGLE_TOP: setIntent injects the new aid, then the
	 * replies load again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		curToReply = null;
		etActReply.setText("");
		etActReply.setHint("发表评论");
		lfActForum.request();
	}

	/**
	 * m must not be null; its username becomes the input hint.
	 */
	public void setReplyTo(ActivityReply m) {
		curToReply = m;
		etActReply.setHint("回复" + m.getUsername());
		etActReply.requestFocus();
		imm.showSoftInput(etActReply, 0);
	}

	@Click(R.id.btnActReplySend)
	void sendReply() {
		if (Validator.isEmpty(this, etActReply)) {
			Msg.shortToast(this, "内容不能为空！");
		} else {
			replyAct(etActReply.getText().toString());
			etActReply.setText("");
			imm.hideSoftInputFromWindow(etActReply.getWindowToken(), 0);
		}
	}

	@Background
	void replyAct(String content) {
		Member me = Config.getUserInfo();
		ActivityReply reply = new ActivityReply();
		reply.setUid(me.getUid());
		reply.setUsername(me.getUsername());
		reply.setIcon(me.getIcon());
		reply.setContent(content);
		reply.setTime(DateUtil.getLocalDateStr(new Date()));
		if (curToReply != null) {
			reply.setToUid(curToReply.getUid());
			reply.setToUsername(curToReply.getUsername());
		}

		SubmitResult sr = RestClientProxy.getRestClient(this).replyAct(aid, reply);
		// The list is updated locally from the reply built here, without querying again.
		if (sr != null) {
			Msg.shortToast(this, "回复成功！");
			lfActForum.addMyReply(reply);
		}
	}
}
