/*
 * The chat screen's attachment menu, for sending a picture or an activity invitation to the
 * current chat partner. A chosen activity comes back as an activity result and is sent as JSON
 * through chatAct.sendMsg. A picked image is shown locally first, then uploaded by sendImg, and
 * the message returned by the upload is forwarded over RongIMClient. Every path reads
 * chatAct.chatMemberInfo, so the host activity must be a ChatAct.
 */
package net.draneria.ui.member;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Button;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import net.draneria.R;
import net.draneria.base.Env;
import net.draneria.model.DataManager;
import net.draneria.model.DataWrapper;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.activity.ActivityAct_;
import net.draneria.util.GsonHelper;
import net.draneria.util.PickImage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EFragment(R.layout.chat_pop_menu)
public class PopMenuFrag extends Fragment
{
	private final static String TAG = PopMenuFrag.class.getSimpleName();
	/**
	 * Request codes that route each returned result to its own handler.
	 */
	private final static int REQUEST_LOAD_IMAGE = 1, REQUEST_CHOOSE_ACTIVITY = 2;

	@ViewById
	Button btnPicture, btnInvite;
	
	@Bean
	DataManager dataManager;
	
	/**
	 * The message most recently built; each send overwrites it.
	 */
	ChatMsgEntity chatMsgEntity;
	ChatAct chatAct;

	@AfterViews
	void initViews()
	{
		// The cast requires this fragment to be hosted by ChatAct.
		chatAct = (ChatAct) getActivity();
	}

	@Click(R.id.btnPicture)
	void choosePicture()
	{
		PickImage.startPickAct(this, REQUEST_LOAD_IMAGE);
	}

	@Click(R.id.btnInvite)
	void inviteActivity()
	{
		// Starts the activity list with forResult set to true; the choice returns to
		// onResultChooseAct.
		ActivityAct_.intent(this).forResult(true).startForResult(REQUEST_CHOOSE_ACTIVITY);
	}
	
	@OnActivityResult(REQUEST_CHOOSE_ACTIVITY)
	void onResultChooseAct(int resultCode, Intent intent)
	{
		// Cancelled or empty results are ignored. The "result" extra holds the chosen activity,
		// which becomes the message body as JSON.
		if(resultCode != Activity.RESULT_CANCELED && intent != null)
		{
			net.draneria.model.activity.Result m = (net.draneria.model.activity.Result)intent.getSerializableExtra("result");
			chatMsgEntity = ChatMsgEntity.build(chatAct.chatMemberInfo, GsonHelper.getGson().toJson(m), ChatMsgEntity.ACT);
			chatAct.sendMsg(chatMsgEntity);
		}
	}

	@OnActivityResult(REQUEST_LOAD_IMAGE)
	void onResult(int resultCode, Intent intent)
	{
		if (resultCode != Activity.RESULT_CANCELED && intent != null)
		{
			final Uri selectedImage = intent.getData();

			// A non-null return is used at once. The listener covers the compressed case, so
			// setImage can be reached by either route.
			PickImage.ValidImage vi = PickImage.checkImage2(getActivity(), selectedImage,
					new PickImage.OnCompressListener()
					{
						@Override
						public void onCompressComplete(PickImage.ValidImage vi)
						{
							setImage(vi);
						}
					});

			if (vi != null)
			{
				setImage(vi);
			}
		}
	}

	void setImage(PickImage.ValidImage vi)
	{
		chatMsgEntity = ChatMsgEntity.build(chatAct.chatMemberInfo, "file://" + vi.getImagePath(), ChatMsgEntity.IMAGE);
		chatAct.addSendMsgLocal(chatMsgEntity);

		// Multipart fields for the upload: image data, its type, and the inverted message as JSON
		// in "msg".
		MultiValueMap<String, Object> mvMap = new LinkedMultiValueMap<String, Object>();
		mvMap.add("image", vi.getImageResource());
		mvMap.add("type", vi.getType());
		mvMap.add("msg", GsonHelper.getGson().toJson(chatMsgEntity.invertNew()));

		sendImg(mvMap);
	}

	/**
	 * The IM message is sent through RongIMClient only after the upload returns a non-null result.
	 * It goes to the peer's userId in a private conversation. Its content is the message the upload
	 * answered: the peer's view of it, with the stored picture's URL.
	 */
	@Background
	void sendImg(MultiValueMap<String, Object> map)
	{
		// The upload is addressed by the partner's push user id. A null result ends the send, and
		// no IM message is sent.
		DataWrapper<ChatMsgEntity> result = RestClientProxy.getRestClient(
				getActivity(), false).sendImg(chatAct.chatMemberInfo.getPushUserId(), map);

		if (result != null)
		{
			
			if (Env.isDebug())
			{
				DataWrapper.unwrap(result);
				Log.i(TAG, "image result:" + 1);
			}
			
			// Both callbacks only log, and only in debug builds; a failed send changes nothing on
			// screen.
			RongIMClient.getInstance().sendMessage(
					Conversation.ConversationType.PRIVATE,
					chatAct.chatMemberInfo.getUserId().toString(),
					TextMessage.obtain(GsonHelper.getGson().toJson(DataWrapper.unwrap(result))),
					"", "", new RongIMClient.SendMessageCallback()
					{

						@Override
						public void onError(Integer integer,
								RongIMClient.ErrorCode errorCode)
						{
							if (Env.isDebug())
							{
								Log.i(TAG, "onError messageId: " + integer
										+ ", rong errorcode: " + errorCode);
							}
						}

						@Override
						public void onSuccess(Integer integer)
						{
							if (Env.isDebug())
							{
								Log.i(TAG, "onSuccess : " + integer);
							}
						}
					},
					new RongIMClient.ResultCallback<Message>()
					{

						@Override
						public void onSuccess(Message paramT)
						{
							if (Env.isDebug())
							{
								Log.i(TAG, "ResultCallback onSuccess : " + paramT);
							}
						}

						@Override
						public void onError(RongIMClient.ErrorCode paramErrorCode)
						{
							if (Env.isDebug())
							{
								Log.i(TAG, "ResultCallback onError : "
										+ paramErrorCode);
							}
						}
					});
		}

	}

}
