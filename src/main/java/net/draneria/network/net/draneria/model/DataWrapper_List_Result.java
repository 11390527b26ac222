/*
 * Concrete answer type whose result is a list of member summaries.
 */
package net.draneria.network.net.draneria.model;

import java.util.List;

import net.draneria.model.DataWrapper;
import net.draneria.model.member.Result;

public class DataWrapper_List_Result extends DataWrapper<List<Result>> {
}
