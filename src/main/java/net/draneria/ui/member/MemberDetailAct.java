/*
 * Shows one member's profile, first from the Result passed in as an extra and then from the
 * server's detail record, and offers friend, chat, blacklist and invite actions. afterViews draws
 * the header from the extra and starts request on a background thread. request stores the detail
 * in memberDetailWrapper and hands it to updateUi on the UI thread; updateUi merges icon and last
 * time back into member and decides which action rows are visible. Blacklist, unblacklist and
 * picture-confirm actions call the server and then re-run request or updateUi, so the visible rows
 * follow the server's answer. memberDetailWrapper stays null until the first successful fetch, and
 * startChat checks for that.
 */
package net.draneria.ui.member;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.draneria.JYApplication;
import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Config;
import net.draneria.base.Msg;
import net.draneria.model.SubmitResult;
import net.draneria.model.chat.ChatMemberInfo;
import net.draneria.model.member.Member;
import net.draneria.model.member.Result;
import net.draneria.model.member.detail.MemberDetailWrapper;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.ImageViewPageAct;
import net.draneria.ui.activity.ActivityAct_;
import net.draneria.ui.activity.member.MemberActivityAct_;
import net.draneria.util.DateUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@SuppressLint("NewApi")
@EActivity(R.layout.member_detail)
public class MemberDetailAct extends BaseActionBarActivity
{
	private static final String TAG = MemberDetailAct.class.getSimpleName();

	@ViewById
	ImageView ivPicture;

	/**
	 * Labels handed to Member.toPaltrendDisplayText to turn the server's paltrend value into
	 * display text.
	 */
	@StringArrayRes(R.array.paltrends)
	String[] paltrendItems;

	/**
	 * Latest detail response. It is null until request gets a non-null answer and is replaced on
	 * each refresh.
	 */
	MemberDetailWrapper memberDetailWrapper;

	/**
	 * Summary record from the caller. updateUi writes icon, last time and a missing username into
	 * it, so later code such as startChat sees the merged values.
	 */
	@Extra
	Result member;
	/**
	 * Subtitle from the caller. When it is null, updateUi builds one from the detail record.
	 */
	@Extra
	String title;
	@ViewById(R.id.imageView1)
	ImageView imageView1;
	@ViewById
	TextView tvTitle2,tvAddress,tvHobby,tvJob,tvPersonalNote,tvPicturePlaceholder;
	@ViewById
	LinearLayout llPicturePlaceholder;
	@ViewById(R.id.llMemberActions)
	LinearLayout llMemberActions;
	@ViewById(R.id.llInviteApp)
	LinearLayout btInviteApp;
	@ViewById(R.id.llUnMakeBlack)
	LinearLayout llUnMakeBlack;
	@ViewById(R.id.llAddFriend)
	LinearLayout btAddFriend;
	@ViewById(R.id.llSendMsg)
	LinearLayout btSendMsg;
	@ViewById(R.id.llMakeBlack)
	LinearLayout btMakeBlack;
	@ViewById(R.id.tvIsSingle)
	TextView tvIsSingle;
	@ViewById(R.id.tvPaltrend)
	TextView tvPaltrend;
	@ViewById(R.id.tvScore)
	TextView tvScore;
	@ViewById(R.id.tvBrowseAct)
	TextView tvBrowseAct;
	/**
	 * Simple name of the opening screen. FriendListFragment hides add-friend, and ChatAct hides
	 * every action area once the detail arrives.
	 */
	@Extra
	String from;
	@ViewById(R.id.btJoinAct)
	Button btJoinAct;
	@ViewById(R.id.btBuyScore)
	Button btBuyingScore;
	@ViewById(R.id.btConfirmLook)
	Button btConfirmLook;

	@AfterViews
	void afterViews()
	{
		bus.register(this);
		setTitle(member.getUsername());
		ImageLoader.getInstance().displayImage(member.getIcon(), imageView1);
		tvTitle2.setText(title);
		// Coming from the friend list hides add-friend before any detail is loaded.
		if(from != null && from.equals(FriendListFragment.TAG))
		{
			btAddFriend.setVisibility(View.GONE);
		}
		// A null or empty last time is treated as an unregistered member: only the invite row
		// shows. Otherwise the invite row is hidden and the normal actions stay.
		if(member.getLastTime() == null || member.getLastTime().equals(""))llMemberActions.setVisibility(View.GONE);
		else btInviteApp.setVisibility(View.GONE);

		// On one's own profile the browse link is relabelled to refer to "my activities".
		if(member.getUid().equals(Config.getUserInfo().getUid())) tvBrowseAct.setText("查看我的活动");

		// The header already shows the extra's data while the fetch runs off the UI thread.
		request();

	}

	@Background
	void request()
	{
		// Blocking network call. A null result leaves the screen as afterViews drew it.
		memberDetailWrapper = RestClientProxy.getRestClient(this).getMemberDetail(member.getUid());

		if (memberDetailWrapper != null)
		{
			updateUi();
		}
	}

	@UiThread
	void updateUi()
	{
		net.draneria.model.member.detail.Result m = memberDetailWrapper.getResult();

		// The username is filled only when the extra lacked it; an existing one is kept.
		if(member.getUsername() == null)
		{
			member.setUsername(m.getUsername());
			setTitle(member.getUsername());
		}

		member.setIcon(m.getIcon());
		member.setLastTime(m.getLastTime());

		// Without a caller title the header is rebuilt. For example, gender "F", age 25,
		// constellation "Leo" and level "3" give "F·25·Leo·3".
		if(title == null)
		{
			ImageLoader.getInstance().displayImage(member.getIcon(), imageView1);
			// Age is computed from a birthday in yyyy-MM-dd form.
			int age = DateUtil.getAge("yyyy-MM-dd", m.getBirthday());
			tvTitle2.setText(m.getGender() + "·" + age + "·" + m.getConstellation() + "·" + m.getLevel());
		}

		tvAddress.setText(m.getAddress());
		tvHobby.setText(m.getHobby());
		tvJob.setText(m.getJob());
		tvPersonalNote.setText(m.getProfile());
		tvScore.setText(m.getScore());

		/*素颜*/ if (m.getPicFlag() == 1)
		{
			// picFlag 1: the picture value is an image, shown with a tap listener for full view,
			// and the placeholder is hidden.
			ivPicture.setVisibility(View.VISIBLE);
			llPicturePlaceholder.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(m.getPicture(), ivPicture);

			ImageViewPageAct.setIvOnClickListener(ivPicture, m.getPicture());

		} /*图片预览或保密设置*/ else if (m.getPicFlag() == 0)
		{
			// picFlag 0: the picture value is text shown in the placeholder. When picFlag2 is 1,
			// the buy-score and join-activity buttons are also made visible.
			ivPicture.setVisibility(View.GONE);
			llPicturePlaceholder.setVisibility(View.VISIBLE);
			btConfirmLook.setVisibility(View.GONE);
			tvPicturePlaceholder.setText(m.getPicture());
			if(m.getPicFlag2() == 1)
			{
				btBuyingScore.setVisibility(View.VISIBLE);
				btJoinAct.setVisibility(View.VISIBLE);
			}
		} /*图片确认是否查看*/ else if (m.getPicFlag() == 2)
		{
			// picFlag 2: placeholder text plus the confirm button; confirmLookPicture later moves
			// this to 1. Any other flag leaves the picture views as they were.
			ivPicture.setVisibility(View.GONE);
			llPicturePlaceholder.setVisibility(View.VISIBLE);
			tvPicturePlaceholder.setText(m.getPicture());
			btConfirmLook.setVisibility(View.VISIBLE);
		}

		// Blacklisted wins over every other state: only the unblock row shows.
		if(m.isBlack()) //是否拉黑
		{
			Log.i(TAG, "isBlack");
			llMemberActions.setVisibility(View.GONE);
			btInviteApp.setVisibility(View.GONE);
			llUnMakeBlack.setVisibility(View.VISIBLE);
		}
		else
		{
			// Friend and non-friend differ only in that friends also have add-friend hidden. Both
			// branches reuse the empty-last-time test for registration.
			if(m.isFriend()) //是否是好友
			{
				llUnMakeBlack.setVisibility(View.GONE);
				if (member.getLastTime() == null || member.getLastTime().equals(""))//是否注册
				{
					llMemberActions.setVisibility(View.GONE);
					btInviteApp.setVisibility(View.VISIBLE);
				} else
				{
					btInviteApp.setVisibility(View.GONE);
					llMemberActions.setVisibility(View.VISIBLE);
					btAddFriend.setVisibility(View.GONE);
				}
			}
			else
			{
				llUnMakeBlack.setVisibility(View.GONE);
				if (member.getLastTime() == null || member.getLastTime().equals(""))//是否注册
				{
					llMemberActions.setVisibility(View.GONE);
					btInviteApp.setVisibility(View.VISIBLE);
				} else
				{
					btInviteApp.setVisibility(View.GONE);
					llMemberActions.setVisibility(View.VISIBLE);
				}
			}
		}

		// 1 shows "yes" and any other value shows "no".
		tvIsSingle.setText(m.getIsSingle()==1 ? "是" : "否");
		tvPaltrend.setText(Member.toPaltrendDisplayText(m.getPaltrend(), paltrendItems));

		// This runs last, so it overrides every visibility choice above. On one's own profile, or
		// when opened from chat, all three action areas are hidden.
		if(member.getUid().equals(Config.getUserInfo().getUid()) || (from != null && from.equals(ChatAct.TAG)))
		{
			llMemberActions.setVisibility(View.GONE);
			btInviteApp.setVisibility(View.GONE);
			llUnMakeBlack.setVisibility(View.GONE);
		}
	}


	@Click(R.id.tvBrowseAct)
	void browseAct()
	{
		MemberActivityAct_.intent(this).uid(member.getUid()).start();
	}

	@Background
	@Click(R.id.btConfirmLook)
	void confirmLookPicture()
	{
		// Runs in the background on click. On success, the local detail switches to picFlag 1 with
		// the image value returned in sr.getResult(), and the screen is redrawn without a new
		// fetch.
		SubmitResult sr = RestClientProxy.getRestClient(this).confirmLookPicture(member.getUid());
		if(sr != null)
		{
			memberDetailWrapper.getResult().setPicFlag(1);
			memberDetailWrapper.getResult().setPicture(sr.getResult());
			updateUi();
		}
	}

	@Click(R.id.btBuyScore)
	void buyScore()
	{
		// Opens a fixed external shop page through ACTION_VIEW, started from the application's
		// current activity.
		final String url = "http://item.taobao.com/item.htm?id=27242796636";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		JYApplication.getInstance().getCurAct().startActivity(i);
	}

	@Click(R.id.btJoinAct)
	void joinActForScore()
	{
		// Opens the activity list from the application's current activity.
		ActivityAct_.intent(JYApplication.getInstance().getCurAct()).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = false;
		// The action bar's home arrow acts as back; other items go to the superclass.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			ret = true;
		}
		else
			ret = super.onOptionsItemSelected(item);
		return ret;
	}

	@Click(R.id.llSendMsg)
	void startChat()
	{
		// A tap before the detail has loaded only shows a wait toast.
		if(memberDetailWrapper == null)
			Msg.shortToast(this, "数据还在请求中，请稍等...");
		else
		{
			net.draneria.model.member.detail.Result m = memberDetailWrapper.getResult();
			// The chat target is built from both the summary record and the detail record.
			ChatAct_.intent(this).chatMemberInfo(new ChatMemberInfo(member, m)).start();
		}
	}

	@Click(R.id.llAddFriend)
	void addFriend()
	{
		// Only the positive button starts the request; the negative button has no listener and
		// just closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("加好友")
				.setMessage("确定加对方为好友？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				doAddFriend();
			}
		}).setNegativeButton("取消", null).show();

	}

	@Background
	void doAddFriend()
	{
		// Success only shows a toast; no view changes.
		SubmitResult sr = RestClientProxy.getRestClient(this).addFriend(member.getUid());
		if(sr != null)
		{
			Msg.shortToast(this, "已发送申请！");
		}
	}

	@Click(R.id.llMakeBlack)
	void makeBlack()
	{
		new AlertDialog.Builder(this)
				.setTitle("拉黑")
				.setMessage("加入黑名单后，对方不能加你为好友，不能跟你聊天")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						doMakeBlack();
					}
				}).setNegativeButton("取消", null).show();

	}

	@Background
	void doMakeBlack()
	{
		// On success the server's message is toasted, the detail is refetched so the unblock row
		// appears, and UpdateFriendsEvent is posted so friend lists reload.
		SubmitResult sr = RestClientProxy.getRestClient(this).makeBlack(member.getUid());
		if(sr != null)
		{
			Msg.shortToast(this, sr.getResult());
			request();
			bus.post(new FriendListFragment.UpdateFriendsEvent());
		}
	}

	@Background
	@Click(R.id.llUnMakeBlack)
	void unMakeBlack()
	{
		// Mirrors doMakeBlack. The refetch brings back the normal action rows.
		SubmitResult sr = RestClientProxy.getRestClient(this).cancelBlack(member.getUid());
		if(sr != null)
		{
			Msg.shortToast(this, "解除成功！");
			request();
			bus.post(new FriendListFragment.UpdateFriendsEvent());
		}
	}

	@Click(R.id.llInviteApp)
	void inviteApp()
	{
		new AlertDialog.Builder(this)
				.setTitle("邀请")
				.setMessage("确定发送站内信邀请对方使用App?（无需任何花费）")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						doInviteApp();
					}
				}).setNegativeButton("取消", null).show();

	}

	@Background
	void doInviteApp()
	{
		// The toast text comes from the server's reply; a null reply shows nothing.
		SubmitResult sr = RestClientProxy.getRestClient(this).inviteApp(member.getUid());
		if(sr != null)
		{
			Msg.shortToast(this, sr.getResult());
		}
	}
}
