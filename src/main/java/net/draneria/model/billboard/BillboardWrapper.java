/*
 * Server answer whose result is a list of this package's billboard items.
 */
package net.draneria.model.billboard;

import java.util.List;

import net.draneria.model.DataWrapper;

public class BillboardWrapper extends DataWrapper<List<Result>> {
}
