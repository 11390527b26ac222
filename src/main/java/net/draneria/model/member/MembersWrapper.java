/*
 * Server answer whose result is a list of member summaries.
 */
package net.draneria.model.member;

import java.util.List;

import net.draneria.model.DataWrapper;

public class MembersWrapper extends DataWrapper<List<Result>> {
}
