/*
 * Server answer whose result is another member's full profile.
 */
package net.draneria.model.member.detail;

import net.draneria.model.DataWrapper;

public class MemberDetailWrapper extends DataWrapper<Result> {
}
