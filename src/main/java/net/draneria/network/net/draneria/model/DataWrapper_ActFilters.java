/*
 * Concrete answer type whose result is the activity filter choices.
 */
package net.draneria.network.net.draneria.model;

import net.draneria.model.DataWrapper;
import net.draneria.model.activity.filter.ActFilters;

public class DataWrapper_ActFilters extends DataWrapper<ActFilters> {
}
