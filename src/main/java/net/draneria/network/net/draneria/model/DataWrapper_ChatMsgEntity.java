/*
 * Concrete answer type whose result is one chat message.
 */
package net.draneria.network.net.draneria.model;

import net.draneria.model.DataWrapper;
import net.draneria.model.chat.ChatMsgEntity;

public class DataWrapper_ChatMsgEntity extends DataWrapper<ChatMsgEntity> {
}
