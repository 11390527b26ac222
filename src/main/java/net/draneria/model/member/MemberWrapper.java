/*
 * Server answer whose result is the logged-in member's profile.
 */
package net.draneria.model.member;

import net.draneria.model.DataWrapper;

public class MemberWrapper extends DataWrapper<Member> {
}
