/*
 * Concrete answer type whose result is a list of activity-forum replies.
 */
package net.draneria.network.net.draneria.model;

import java.util.List;

import net.draneria.model.ActivityReply;
import net.draneria.model.DataWrapper;

public class DataWrapper_List_ActivityReply extends DataWrapper<List<ActivityReply>> {
}
