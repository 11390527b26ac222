/*
 * Server answer whose result is a list of help-circle topics.
 */
package net.draneria.model.help;

import java.util.List;

import net.draneria.model.DataWrapper;

public class HelpTopicsWrapper extends DataWrapper<List<Result>> {
}
