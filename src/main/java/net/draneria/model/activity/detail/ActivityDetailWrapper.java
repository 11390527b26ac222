/*
 * Server answer whose result is one activity detail of this package.
 */
package net.draneria.model.activity.detail;

import net.draneria.model.DataWrapper;

public class ActivityDetailWrapper extends DataWrapper<Result> {
}
