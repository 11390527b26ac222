/*
 * Server answer whose result is a list of replies to a help topic.
 */
package net.draneria.model.help.reply;

import java.util.List;

import net.draneria.model.DataWrapper;

public class HelpReplysWrapper extends DataWrapper<List<Result>> {
}
