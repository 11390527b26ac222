/*
 * Concrete answer type whose result is one help-circle topic.
 */
package net.draneria.network.net.draneria.model;

import net.draneria.model.DataWrapper;
import net.draneria.model.help.Result;

public class DataWrapper_Result extends DataWrapper<Result> {
}
