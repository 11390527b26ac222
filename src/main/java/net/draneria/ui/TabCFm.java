/*
 * Lists the current user's top-level system messages from the local ORM table, newest first, and
 * handles taps and long-press menus on them. onListItemClick chooses a handler from the message
 * type (smtid) and whether state is "1" (unread). Each handler shows a dialog or opens a screen,
 * then marks the message read locally through readLocalMsg (state "0", bus event) and on the
 * server through readRemoteMsg. Help replies post an UpdateHelpParent event, which
 * decrementNumOnHelpGroup receives on this same fragment. It lowers the unread count kept in the
 * group row's note. Bus registration spans onCreate to onDestroy, and context-menu registration
 * spans onResume to onPause.
 */
package net.draneria.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.j256.ormlite.dao.Dao;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import net.draneria.R;
import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.base.Config;
import net.draneria.base.Env;
import net.draneria.base.Msg;
import net.draneria.base.OttoBus;
import net.draneria.model.DataManager;
import net.draneria.model.DatabaseHelper;
import net.draneria.model.SubmitResult;
import net.draneria.model.chat.ChatMemberInfo;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.model.sysmsg.Result;
import net.draneria.model.sysmsg.SysMsgWrapper;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.activity.ActivityForumAct_;
import net.draneria.ui.findfriend.FindFriendAct_;
import net.draneria.ui.help.HelpReplysAct_;
import net.draneria.ui.member.ChatAct_;
import net.draneria.ui.member.FriendListFragment;
import net.draneria.ui.msg.MsgType;
import net.draneria.ui.msg.NewUserAct_;
import net.draneria.ui.msg.SubSysMsgListAct_;
import net.draneria.ui.msg.SysMsgItemView;
import net.draneria.ui.pair.PairAct_;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;

@EFragment
public class TabCFm extends BaseListFragment<Result, SysMsgItemView> {
	private final String TAG = "TabCFm";

	@OrmLiteDao(helper = DatabaseHelper.class, model = Result.class)
	protected Dao<Result, Integer> sysMsgDao;

	@Bean
	protected DataManager dataManager;

	@Bean
	protected OttoBus bus;

	SysMsgWrapper sysMsgWrapper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets decrementNumOnHelpGroup receive the UpdateHelpParent events that
		// handleHelp posts, for as long as the fragment exists.
		bus.register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The context menu is registered only while the fragment is resumed; onPause undoes it.
		registerForContextMenu(getListView());
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterForContextMenu(getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// The menu position indexes dataList directly, so the list and adapter must stay in the
		// same order.
		Result item = this.dataList.get(info.position);
		// Item id 0 ("mark read") is offered only for unread help-group rows; item id 1 (delete)
		// is always added.
		if (MsgType.isHelpGroup(item) && item.getState().equals("1")) {
			menu.add(0, 0, 0, "置为已读");
		}
		menu.add(0, 1, 1, "删除");
		if (Env.isDebug()) {
			Log.i(TAG, "onCreateContextMenu");
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		if (Env.isDebug()) {
			Log.i(TAG, "onContextItemSelected");
		}

		// Context-item callbacks can reach every fragment, so a hidden fragment returns false and
		// leaves the item for the visible one.
		if (!getUserVisibleHint() || !isVisible) {
			return false;
		}

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		Result result = dataList.get(info.position);
		switch (item.getItemId()) {
		case 0:
			readLocalMsg(result);
			break;
		case 1:
			// 第一条消息不可删除
			if (info.position == 0) {
				Msg.shortToast(getAct(), "第一条消息不能删除");
				break;
			}
			// The database row is deleted before the list entry, so an SQLException leaves both
			// the list and the screen unchanged.
			try {
				sysMsgDao.delete(result);
				dataList.remove(info.position);
				notifyDataSetChanged();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			break;
		default:
			ret = super.onContextItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public List<Result> doRequest() {
		// On an SQLException the method returns null instead of a list.
		List<Result> list = null;
		try {
			// 当前用户的顶层消息，按时间倒序
			list = sysMsgDao.queryBuilder().orderBy("time", false).where().eq("ownerId", Config.getUserInfo().getUid()).and().isNull("parentId").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public CommonAdatpter<Result, SysMsgItemView> createAdapter() {
		// The adapter is built over dataList itself, so deleting from the list and calling
		// notifyDataSetChanged updates the rows.
		return new CommonAdatpter<Result, SysMsgItemView>(this.dataList,
				getActivity(), SysMsgItemView.class);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Result m = (Result) l.getItemAtPosition(position);
		Long tid = m.getSmtid();

		// These five types have handlers only while unread ("1"). Once read, they fall to the
		// checks below, where no type branch matches them.
		if (m.getState().equals("1")) { // 未读消息
			if (m.getSmtid() == MsgType.THROW) {
				handleThrow(m);
				return;
			} else if (m.getSmtid() == MsgType.PAIR) {
				handlePair(m);
				return;
			} else if (m.getSmtid() == MsgType.PAIR_ALERT) {
				handlePairAlert(m);
				return;
			} else if (m.getSmtid() == MsgType.ADD_FRIEND) {
				handleAddFriend(m);
				return;
			} else if (m.getSmtid() == MsgType.ADD_FRIEND_SUCCESS) {
				handleAddFriendSuccess(m);
				return;
			}
		}

		// The help checks come last, so a listed type takes priority over MsgType's help tests.
		if (tid == MsgType.ACT_REPLY)
			// 活动回复
			handleActReply(m);
		else if (m.getSmtid() == MsgType.JY_ASSISTANT)
			// 鸳鸯小秘书
			handleJyAsisstant(m);
		else if (tid == MsgType.NEW_USER || tid == MsgType.NEW_FIND_FRIEND || tid == MsgType.MB_UP_JY_PUBLISH)
			handleNewUser(m);
		else if (tid == MsgType.MB_RIG_HI || tid == MsgType.MB_UP_ACT || tid == MsgType.MB_UP_JY || tid == MsgType.PICTURE_CHECK_REFUSE)
			handleJyForSelf(m);
		else if (tid == MsgType.NO_FIND_FRIEND)
			// 无效搜索引导发布找朋友
			handleNoFindFirend(m);
		//帮助单条
		else if (MsgType.isHelpSingle(m))
			this.handleHelp(m);
		else if (MsgType.isHelpGroup(m))
			SubSysMsgListAct_
					.intent(getActivity())
					.parentId(m.getId())
					.start();
	}
	
	/**
	 * Shows the HTML content with clickable links, and marks an unread message read only locally;
	 * the server is not told here.
	 */
	private void handleJyAsisstant(Result m) {
		View vDlg = LayoutInflater.from(getAct()).inflate(
				R.layout.custom_adlg_msg, null);
		AlertDialog dlg = new AlertDialog.Builder(getAct()).setTitle("鸳鸯小秘书")
				.setView(vDlg).setPositiveButton("确定", null).create();
		TextView tv = (TextView) vDlg.findViewById(R.id.message);
		tv.setText(Html.fromHtml(m.getContent()), BufferType.SPANNABLE);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		dlg.show();

		if (m.getState().equals("1"))
			readLocalMsg(m);
	}
	
	/**
	 * Uses the same dialog as handleJyAsisstant, but an unread message is also marked read on the
	 * server.
	 */
	private void handleJyForSelf(Result m) {
		View vDlg = LayoutInflater.from(getAct()).inflate(
				R.layout.custom_adlg_msg, null);
		AlertDialog dlg = new AlertDialog.Builder(getAct()).setTitle("鸳鸯小秘书")
				.setView(vDlg).setPositiveButton("确定", null).create();
		TextView tv = (TextView) vDlg.findViewById(R.id.message);
		tv.setText(Html.fromHtml(m.getContent()), BufferType.SPANNABLE);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		dlg.show();

		if (m.getState().equals("1")) {
			readLocalMsg(m);
			readRemoteMsg(m.getSmid());
		}
	}

	/**
	 * The positive button opens the find-friend screen; the read marking below runs as soon as the
	 * dialog is shown, whichever button is pressed.
	 */
	private void handleNoFindFirend(final Result m) {
		View vDlg = LayoutInflater.from(getAct()).inflate(
				R.layout.custom_adlg_msg, null);
		AlertDialog dlg = new AlertDialog.Builder(getAct())
				.setTitle("鸳鸯小秘书")
				.setView(vDlg)
				.setPositiveButton("点击发布，获赠鸳鸯币！",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								FindFriendAct_.intent(getAct()).start();

							}
						}).create();
		TextView tv = (TextView) vDlg.findViewById(R.id.message);
		tv.setText(Html.fromHtml(m.getContent()), BufferType.SPANNABLE);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		dlg.show();

		if (m.getState().equals("1")) {
			readLocalMsg(m);
			readRemoteMsg(m.getSmid());
		}
	}

	private void handleActReply(Result m) {
		// The server is told only about unread messages. The local read runs on every click, and
		// posts the Result on the bus only for an unread one.
		ActivityForumAct_.intent(getActivity()).aid(m.getNote()).start();
		// 远程
		if (m.getState().equals("1"))
			readRemoteMsg(m.getSmid());
		// 本地
		readLocalMsg(m);
	}
	
	/**
	 * Event that carries a help reply whose parentId names the group row to decrement.
	 */
	public static class UpdateHelpParent {
		Result m;
	}

	/**
	 * 求助回复，将系统消息列表父节点(求助)未读消息的数量减1。
	 */
	@Subscribe
	public void decrementNumOnHelpGroup(UpdateHelpParent e) {
		// Searches dataList by id; if the parent is not among the loaded top-level rows, nothing
		// changes.
		Result parent = null;
		//找到父节点Result
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).getId().equals(e.m.getParentId())) {
				parent = dataList.get(i);
				break;
			}
		}
		//将parent的未读条数减1
		if (parent != null) {
			// The parent's note holds its unread count as text; a note that does not parse leaves
			// num at 0, and nothing is changed.
			int num = 0;
			try {
				num = Integer.valueOf(parent.getNote());
			} catch (NumberFormatException err) {
				
			}
			if (num > 0) {
				// Example: note "03" parses to 3 and is saved as "02"; when 1 drops to 0, the
				// parent is marked read instead and its note is left as it is.
				num--;
				if (num == 0)
					readLocalMsg(parent);
				else {
					parent.setNote("0" + num);
					try {
						sysMsgDao.update(parent);
					} catch (SQLException err) {
						err.printStackTrace();
					}
					notifyDataSetChanged();
				}
			}
		}
	}

	private void handleNewUser(final Result m) {

		// The message time is passed as endTime and its note as startTime.
		NewUserAct_.intent(getActivity()).endTime(m.getTime())
				.startTime(m.getNote()).smid(m.getSmid()).smtid(m.getSmtid())
				.start();

		if (m.getState().equals("1")) {
			readLocalMsg(m);
			readRemoteMsg(m.getSmid());
		}
	}

	private void handleAddFriendSuccess(final Result m) {
		// The message is marked read only when OK is pressed; closing the dialog another way
		// leaves it unread.
		new AlertDialog.Builder(getActivity())
				.setTitle("好友添加成功")
				.setMessage(Html.fromHtml(m.getContent()))
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								//local
								readLocalMsg(m);
								//remote
								readRemoteMsg(m.getSmid());
							}
						}).show();
	}

	private void handleHelp(final Result m) {
		//标记已读，并通知父节点减少未读数
		if (m.getState().equals("1")) {
			readLocalMsg(m);
			UpdateHelpParent e = new UpdateHelpParent();
			e.m = m;
			this.bus.post(e);
			readRemoteMsg(m.getSmid());
		}
		Config.isfromnew = true;
		// The note must hold a number, because Long.valueOf throws on any other text; the flag is
		// set before the screen starts.
		HelpReplysAct_.intent(this).mid(Long.valueOf(m.getNote())).start();

	}

	private void handleAddFriend(final Result m) {
		// "Agree" confirms the request in the background and marks the message read only if the
		// server answers; "Ignore" marks it read at once; "Cancel" leaves it unread.
		new AlertDialog.Builder(getActivity())
				.setTitle("加好友")
				.setMessage(Html.fromHtml(m.getContent()))
				.setPositiveButton("同意",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doConfirmAddFriend(m);
							}
						})
				.setNeutralButton("忽略",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								readLocalMsg(m);
								readRemoteMsg(m.getSmid());
							}

						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	private void handlePair(final Result m) {
		// On confirm, the message is marked read and a chat opens, seeded with a text built from
		// the sender's username and the note.
		new AlertDialog.Builder(getActivity())
				.setTitle("对对碰")
				.setMessage("互相喜欢的你们还等什么呢？抓紧时间聊聊吧！")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								readLocalMsg(m);
								readRemoteMsg(m.getSmid());
								goChat(m, "恭喜你与" + m.getUsername()
										+ "对对碰成功，Ta给您的悄悄话是“" + m.getNote()
										+ "”，抓紧聊聊吧！");

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	private void handlePairAlert(final Result m) {
		// On confirm, the message is marked read and the pair screen opens; cancel leaves it
		// unread.
		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("亲，给您心怡的TA发个对对碰吧，看看是不是您喜欢的TA给你写的悄悄话？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								//标记已读状态
								readLocalMsg(m);
								readRemoteMsg(m.getSmid());
								PairAct_.intent(getActivity()).start();
							}
						}).setNegativeButton("取消", null).show();
	}

	void handleThrow(final Result m) {
		// Grabbing runs on a background thread; the message is marked read only if the server
		// returns a result, and the server read call is not made on that path.
		new AlertDialog.Builder(getActivity())
				.setTitle("接绣球")
				.setMessage("先接到绣球的人，会获取更多的鸳鸯币，抢起来吧！")
				.setPositiveButton("抢鸳鸯币",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								grabThrowScore(m);
							}
						})
				.setNeutralButton("忽略",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								readLocalMsg(m);
								readRemoteMsg(m.getSmid());
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 更新数据库表状态
	 * 
	 * @param m
	 */
	@UiThread
	protected void readLocalMsg(Result m) {
		// The previous state is captured before it is overwritten, so the bus event is posted only
		// when an unread message becomes read; already-read messages are still saved and redrawn.
		boolean unread = "1".equals(m.getState());
		m.setState("0");
		try {
			sysMsgDao.update(m);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The message is the same object held in dataList, so refreshing the adapter shows the new
		// state even if the database update failed.
		adapter.notifyDataSetChanged();
		if (unread)
			bus.post(m);
	}

	@Background
	protected void readRemoteMsg(Long smid) {
		// The server's reply is ignored, so a failed remote read leaves the local state "0" as it
		// is.
		RestClientProxy.getRestClient().readSysMsg(smid);
	}

	@Background
	protected void grabThrowScore(Result m) {
		SubmitResult result = RestClientProxy.getRestClient(getActivity())
				.grabThrowScore(m.getSmid());
		// A null result, meaning no server answer, leaves the message unread and opens no chat.
		if (result != null) {
			readLocalMsg(m);
			goChat(m, result.getResult());
		}
	}

	/**
	 * 保存一条来自对方的聊天消息并打开聊天界面
	 */
	@UiThread
	protected void goChat(Result m, String msg) {
		// Builds an incoming message of the SYS type, owned by the current user and sent from the
		// message's applyid. It is saved before the chat opens, so the chat shows it.
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setText(msg);
		chatMsgEntity.setType(ChatMsgEntity.SYS);
		chatMsgEntity.setComMsg(true);
		chatMsgEntity.setOwnerId(Config.getUserInfo().getUid());
		chatMsgEntity.setSenderId(m.getApplyid());
		chatMsgEntity.setDate(new Date());
		chatMsgEntity.setSenderIconUri(m.getIcon());
		chatMsgEntity.setSenderUserName(m.getUsername());
		dataManager.saveChatMsg(chatMsgEntity);

		// The chat partner is built from the same sender id, name and icon, with null and 0 for
		// the last two fields.
		ChatMemberInfo chatMemberInfo = new ChatMemberInfo(m.getApplyid(),
				m.getUsername(), m.getIcon(), null, 0);

		ChatAct_.intent(this).chatMemberInfo(chatMemberInfo).start();

	}

	// 确认好友请求
	@Background
	protected void doConfirmAddFriend(Result m) {
		SubmitResult result = RestClientProxy.getRestClient(getActivity())
				.confirmAddFriend(m.getApplyid());
		// The toast shows the server's result text, or its msg when the result is empty; the
		// friend list is then told to refresh before the message is marked read.
		if (result != null) {
			Msg.shortToast(
					getActivity(),
					TextUtils.isEmpty(result.getResult()) ? result.getMsg()
							: result.getResult());
			bus.post(new FriendListFragment.UpdateFriendsEvent());
			readLocalMsg(m);
			readRemoteMsg(m.getSmid());
		}
	}
}
