/*
 * Server answer whose result is a list of system messages.
 */
package net.draneria.model.sysmsg;

import java.util.List;

import net.draneria.model.DataWrapper;

public class SysMsgWrapper extends DataWrapper<List<Result>> {
}
