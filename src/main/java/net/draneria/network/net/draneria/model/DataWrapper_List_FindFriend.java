/*
 * Concrete answer type whose result is a list of FindFriend items.
 */
package net.draneria.network.net.draneria.model;

import java.util.List;

import net.draneria.model.DataWrapper;
import net.draneria.model.findfriend.FindFriend;

public class DataWrapper_List_FindFriend extends DataWrapper<List<FindFriend>> {
}
