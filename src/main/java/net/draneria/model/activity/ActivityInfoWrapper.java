/*
 * Server answer whose result is a list of activity summaries.
 */
package net.draneria.model.activity;

import java.util.List;

import net.draneria.model.DataWrapper;

public class ActivityInfoWrapper extends DataWrapper<List<Result>> {
}
