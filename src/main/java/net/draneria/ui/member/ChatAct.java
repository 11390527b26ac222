package net.draneria.ui.member;

import android.app.NotificationManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.draneria.R;
import net.draneria.adapter.ChatMsgViewAdapter;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Config;
import net.draneria.base.Env;
import net.draneria.base.Msg;
import net.draneria.base.OttoBus;
import net.draneria.model.DataManager;
import net.draneria.model.DatabaseHelper;
import net.draneria.model.SubmitResult;
import net.draneria.model.chat.ChatMemberInfo;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.model.chat.ChatRecentItem;
import net.draneria.model.member.PushClientWrapper;
import net.draneria.network.RestClientProxy;
import net.draneria.util.GsonHelper;
import net.draneria.util.Validator;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.chat)
public class ChatAct extends BaseActionBarActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    @SystemService
    NotificationManager nm;

    @OrmLiteDao(helper = DatabaseHelper.class, model = ChatMsgEntity.class)
    Dao<ChatMsgEntity, Long> chatMsgDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = ChatRecentItem.class)
    Dao<ChatRecentItem, Integer> chatRecentDao;

    public static final String TAG = ChatAct.class.getSimpleName();

    boolean queriedIfPushNull = false;

    @ViewById(R.id.llChat)
    LinearLayout llChat;

    @ViewById(R.id.pull_refresh_list)
    PullToRefreshListView lvChat;


    @ViewById(R.id.et_sendmessage)
    EditText etMsg;
    @ViewById(R.id.btn_send)
    Button btnSend;

    @Extra
    public ChatMemberInfo chatMemberInfo;

    List<ChatMsgEntity> msgList;

    @Bean
    DataManager dataManager;

    @Bean
    OttoBus bus;

    ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // the soft input has been hidden
            if (resultCode == InputMethodManager.RESULT_HIDDEN) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("faces");
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                        show(fragment).commit();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Env.isDebug()) Log.i(TAG, "onStart");
        dataManager.resetUnseenNum(chatMemberInfo.getUserId());
    }

    @Override
    protected void onResume() {
        super.onResume();

        bus.register(this);
        self = new WeakReference<ChatAct>(this);

        if (Env.isDebug()) Log.i(TAG, "onResume");
        if (nm != null) nm.cancel(1);
        refreshMsg(new UpdateCurrentMsgEvent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
        self = null;
    }

    public static class UpdateCurrentMsgEvent {
    }


    @Subscribe
    @UiThread
    public void refreshMsg(UpdateCurrentMsgEvent event) {
        Log.i(TAG, "thread:" + Thread.currentThread());
        initCaViews();
        dataManager.resetUnseenNum(chatMemberInfo.getUserId());

    }

    ChatMsgViewAdapter adapter;

    static WeakReference<ChatAct> self;


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // only text messages can be copied
        if (msgList.get((Integer) v.getTag()).getType() == ChatMsgEntity.TEXT) {
            menu.add(0, (Integer) v.getTag(), 0, "复制");
        }
        menu.add(0, (Integer) v.getTag(), 1, "删除");

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // the item id carries the list position, the order tells copy (0) from delete (1)
        int position = item.getItemId();
        switch (item.getOrder()) {
            case 0:
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(msgList.get(position).getText());
                break;
            case 1:
                try {
                    chatMsgDao.delete(msgList.get(position));

                    msgList.remove(position);
                    adapter.notifyDataSetChanged();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
        }

        return super.onContextItemSelected(item);
    }

    private long total;
    private long offset;
    private long perPage = 10;

    void initCaViews() {
        setTitle(chatMemberInfo.getUserName());

        try {
            total = chatMsgDao.queryBuilder().where().eq("senderId", chatMemberInfo.getUserId()).and().
                    eq("ownerId", Config.getUserInfo().getUid()).countOf();

            perPage = 10;
            offset = total - perPage;

            msgList = chatMsgDao.queryBuilder().orderBy("id", true).offset(offset).
                    limit(perPage).where().eq("senderId", chatMemberInfo.getUserId()).and().
                    eq("ownerId", Config.getUserInfo().getUid()).query();

        } catch (SQLException e) {
            e.printStackTrace();
            msgList = new ArrayList<>();
        }
        lvChat.setOnRefreshListener(this);

        adapter = new ChatMsgViewAdapter(this, msgList, Config.getUserInfo().getIcon(), chatMemberInfo.getIconUri());

        lvChat.setAdapter(adapter);

        scrollToBottom();

    }

    @Click(2131361904)
    void sendEtMsg() {
        if (Validator.isEmpty(this, etMsg)) {
            return;
        }

        String result = etMsg.getText().toString();
        if (result.contains("qQ") || result.contains("Qq") || result.contains("qq") || result.contains("QQ")
                || result.contains("微信") || result.contains("陌陌") || result.contains("邮箱")
                || result.contains("微 信") || result.contains("微*信") || result.contains("微-信")
                || result.contains("微_信") || result.contains("weixin") || result.contains("wei xin")
                || result.contains("微/信") || result.contains("wei*xin") || result.contains("wei-xin")
                || result.contains("wei_xin") || result.contains("wei/xin") || result.contains("wechat")
                || result.contains("weCHAT") || result.contains("we chat") || result.contains("we/chat")
                || result.contains("球球") || result.contains("momo") || result.contains("email")
                || result.contains("邮-箱 ") || result.contains("EMAIL") || result.contains("e-mail")
                || result.contains("E-mail") || result.contains("手机") || result.contains("电话")
                || result.contains("shouji")
                || result.contains("dianhua")
                || result.contains("cellphone")
                || result.contains("phone")
                || result.contains("CELLPHONE") || result.contains("PHONE")) {
            Msg.shortToast(this, "亲，为保障您信息及财产安全，发布信息时不要输入：QQ、微信、陌陌、电话，电子邮箱等信息");

        } else {
            ChatMsgEntity chatMsgEntity = ChatMsgEntity.build(chatMemberInfo, result, ChatMsgEntity.TEXT);
            sendMsg(chatMsgEntity);
        }
    }

    @UiThread
    public void sendMsg(ChatMsgEntity chatMsgEntity) {

        //部分表情（高版本Android新增的表情）
        String regex = "(?s).*[^\\u0000-\\uFFFF].*";
        String emoji = chatMsgEntity.getText();
        if (emoji.matches(regex)) {
            Msg.shortToast(this, "系统不支持该表情，不能发送");
        } else {
            addSendMsgLocal(chatMsgEntity);//先显示，再走后台通知

            etMsg.setText("");
            pushMsg(chatMsgEntity.invertNew());
        }
    }

    @Background
    void pushMsg(ChatMsgEntity chatMsgEntity) {

        SubmitResult sr = null;
        if (TextUtils.isEmpty(chatMemberInfo.getPushUserId()) && !queriedIfPushNull) {
            if (Env.isDebug())
                Log.i(TAG, "pushMsg:chatMemberInfo.pushUserId " + chatMemberInfo.getPushUserId());
            PushClientWrapper pushUserIdWrapper = RestClientProxy.getRestClient().queryPushClient(chatMemberInfo.getUserId());
            queriedIfPushNull = true;
            if (pushUserIdWrapper != null && pushUserIdWrapper.getResult() != null &&
                    !TextUtils.isEmpty(pushUserIdWrapper.getResult().getPushUserId())) {
                //加入本地缓存

                chatMemberInfo.setPushUserId(pushUserIdWrapper.getResult().getPushUserId());
                chatMemberInfo.setDeviceType(pushUserIdWrapper.getResult().getDeviceType());

                try {
                    UpdateBuilder<ChatRecentItem, Integer> updateBuilder = chatRecentDao.updateBuilder();
                    updateBuilder.where().eq("senderId", chatMemberInfo.getUserId()).and().
                            eq("ownerId", Config.getUserInfo().getUid());
                    updateBuilder.updateColumnValue("pushSenderId", pushUserIdWrapper.getResult().getPushUserId());
                    updateBuilder.updateColumnValue("deviceType", pushUserIdWrapper.getResult().getDeviceType());
                    updateBuilder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        sr = RestClientProxy.getRestClient().forwardMsg(chatMemberInfo.getPushUserId(), chatMemberInfo.getDeviceType(), chatMsgEntity);
        if (sr != null) {
            rongSend(chatMsgEntity);
        }
    }


    private void rongSend(ChatMsgEntity chatMsgEntity) {
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, chatMemberInfo.getUserId().toString(),
                TextMessage.obtain(GsonHelper.getGson().toJson(chatMsgEntity)),
                "", "",
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                        if (Env.isDebug())
                            Log.i(TAG, "onError messageId: " + messageId + ", rong errorcode: " + e);
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        if (Env.isDebug()) Log.i(TAG, "onSuccess : " + integer);
                    }
                },
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        if (Env.isDebug()) Log.i(TAG, "ResultCallback onSuccess : " + message);

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (Env.isDebug()) Log.i(TAG, "ResultCallback onError : " + errorCode);
                    }
                });
    }

    private void showNewMsg(ChatMsgEntity chatMsgEntity) {
        msgList.add(chatMsgEntity);
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    private void scrollToBottom() {
        lvChat.getRefreshableView().setSelection(adapter.getCount() - 1);
    }

    public void addSendMsgLocal(ChatMsgEntity chatMsgEntity) {
        dataManager.saveChatMsg(chatMsgEntity);
        showNewMsg(chatMsgEntity);
    }


    @Click(2131361986)
    void popMenu() {
        if (menuFrag == null) {
            hideInput();
            hideFaces();

            menuFrag = PopMenuFrag_.builder().build();
            getSupportFragmentManager().beginTransaction().
                    add(R.id.llChat, menuFrag, "menu").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

        } else {
            if (menuFrag.isVisible()) {
                etMsg.requestFocus();
                hideFaces();
                hidePopMenu();
            } else {
                hideInput();
                hideFaces();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                        show(menuFrag).commit();
            }
        }
    }

    Fragment menuFrag;
    Fragment facesFrag;


    @SystemService
    InputMethodManager imm;

    void hidePopMenu() {
        if (menuFrag != null && menuFrag.isVisible()) {
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).hide(menuFrag).commit();
            wait(80);
        }
    }

    void hideFaces() {
        if (facesFrag != null && facesFrag.isVisible()) {
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).hide(facesFrag).commit();
            wait(80);
        }
    }

    void showInput() {
        imm.showSoftInput(etMsg, 0);
        wait(80);

    }

    void hideInput() {
        imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
        wait(80);
    }


    void wait(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Click(2131361987)
    void popFaces() {

        if (facesFrag == null) {
            facesFrag = FacesFrag_.builder().etMsgId(etMsg.getId()).build();

            etMsg.requestFocus();
            hideInput();

            hidePopMenu();
            getSupportFragmentManager().beginTransaction().
                    add(R.id.llChat, facesFrag, "faces").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        } else {
            if (facesFrag.isVisible()) {
                showInput();
                //x关闭  表情
                hideFaces();
                hidePopMenu();
            } else {
                hideInput();
                hidePopMenu();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                        show(facesFrag).commit();
            }
        }
    }


    @Click(2131361905)
    void focusEtMsg() {
        showInput();
        hideFaces();
        hidePopMenu();
    }


    /**
     * Hides the soft input, faces and menu when the message list is touched
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final Rect outRect = new Rect();
            lvChat.getGlobalVisibleRect(outRect);
            if (outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {

                if (etMsg.isFocusable()) {
                    hideInput();
                }

                if (facesFrag != null && facesFrag.isVisible()) {
                    hideFaces();
                }

                if (menuFrag != null && menuFrag.isVisible()) {
                    hidePopMenu();
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }


    List<ChatMsgEntity> moreChats = null;
    boolean allQueryed = false;

    /**
     * 重载连续拉取
     *
     * @param refreshView
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        readMore();
    }

    @Background
    void readMore() {
        try {

            offset -= perPage;
            if (offset <= 0) {
                perPage += offset;//offset从last为0 开始切够, 少时候用全集
            }

            if (perPage > 0) {

                PreparedQuery<ChatMsgEntity> preparedQuery = chatMsgDao.queryBuilder().orderBy("id", true).offset(offset).
                        limit(perPage).where().eq("senderId", chatMemberInfo.getUserId()).and().
                        eq("ownerId", Config.getUserInfo().getUid()).prepare();
                Log.i(TAG, preparedQuery.getStatement());

                moreChats = chatMsgDao.query(preparedQuery);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        showMore();
    }

    @UiThread
    void showMore() {
        if (perPage > 0) {
            msgList.addAll(0, moreChats);
            adapter.notifyDataSetChanged();
        }

        lvChat.onRefreshComplete();
    }

}
