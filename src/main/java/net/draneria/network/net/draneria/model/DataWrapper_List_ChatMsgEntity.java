/*
 * Concrete answer type whose result is a list of chat messages.
 */
package net.draneria.network.net.draneria.model;

import java.util.List;

import net.draneria.model.DataWrapper;
import net.draneria.model.chat.ChatMsgEntity;

public class DataWrapper_List_ChatMsgEntity extends DataWrapper<List<ChatMsgEntity>> {
}
