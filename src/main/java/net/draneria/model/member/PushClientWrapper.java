/*
 * Server answer whose result is a member's push address and device type.
 */
package net.draneria.model.member;

import net.draneria.model.DataWrapper;
import net.draneria.model.chat.PushClient;

public class PushClientWrapper extends DataWrapper<PushClient> {
}
