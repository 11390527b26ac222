/*
 * Stores chat messages and keeps a recent-contacts table in step with them, using two ORMLite DAOs
 * that are injected into fields. saveChatMsg writes a message, then creates or updates the recent
 * row for that owner and sender. resetUnseenNum clears that row's unread count for the logged-in
 * user. SQL errors are printed and swallowed, so callers never see a failure.
 */
package net.draneria.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;

import net.draneria.base.Config;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.model.chat.ChatRecentItem;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;

@EBean(scope = EBean.Scope.Singleton)
public class DataManager {
    @OrmLiteDao(helper = DatabaseHelper.class, model = ChatMsgEntity.class)
    Dao<ChatMsgEntity, Integer> chatMsgDao;

    @OrmLiteDao(helper = DatabaseHelper.class, model = ChatRecentItem.class)
    Dao<ChatRecentItem, Integer> chatRecentDao;

    /**
     * 存储聊天信息, 同时更新最近联系人
     * @param chatMsgEntity   聊天记录
     */
    public void saveChatMsg(ChatMsgEntity chatMsgEntity){
        try {
            chatMsgDao.create(chatMsgEntity);
            // There is one recent row per owner and sender pair, and only the first match is used.
            ChatRecentItem recentItem = chatRecentDao.queryBuilder().where().eq("ownerId", chatMsgEntity.getOwnerId())
                    .and().eq("senderId",chatMsgEntity.getSenderId())
                    .queryForFirst();
            if(recentItem!=null){
                recentItem.setDate(new Date());
                // An incoming message raises the unread count, for example from 3 to 4. A message
                // sent by the owner marks the conversation as read by setting the count to 0.
                if(chatMsgEntity.isComMsg()){
                    recentItem.setNum(recentItem.getNum()+1);
                }else{
                    recentItem.setNum(0);
                }
                recentItem.setText(chatMsgEntity);
                // Icon and user name are replaced whenever they differ from the message's values,
                // including when the stored value is null.
                if(recentItem.getSenderIconUri()==null || !recentItem.getSenderIconUri().equals(chatMsgEntity.getSenderIconUri())){
                    recentItem.setSenderIconUri(chatMsgEntity.getSenderIconUri());
                }
                if(recentItem.getSenderUserName()==null || !recentItem.getSenderUserName().equals(chatMsgEntity.getSenderUserName())){
                    recentItem.setSenderUserName(chatMsgEntity.getSenderUserName());
                }
                // Device type and push sender id always follow the latest message.
                recentItem.setDeviceType(chatMsgEntity.getDeviceType());
                recentItem.setPushSenderId(chatMsgEntity.getPushSenderId());
                chatRecentDao.update(recentItem);
            }else{
                // The first message with this sender creates the row from the message itself; if
                // that first message is outgoing, the row starts with 0 unread.
                recentItem = new ChatRecentItem(chatMsgEntity);
                if(!chatMsgEntity.isComMsg()){
                    recentItem.setNum(0);
                }
                chatRecentDao.create(recentItem);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置未读信息
     * @param userId  发送者id
     */
    public void resetUnseenNum(Long userId){
        try {
            // The owner is the logged-in user from Config, so user info must be set before this
            // call; if no row matches, nothing changes.
            ChatRecentItem recentItem = chatRecentDao.queryBuilder().where().eq("ownerId", Config.getUserInfo().getUid())
                    .and().eq("senderId", userId)
                    .queryForFirst();
            if(recentItem!=null){
                recentItem.setNum(0);
                chatRecentDao.update(recentItem);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
