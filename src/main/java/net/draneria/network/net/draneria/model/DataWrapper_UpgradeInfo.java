/*
 * Concrete answer type whose result is an app-upgrade offer.
 */
package net.draneria.network.net.draneria.model;

import net.draneria.model.DataWrapper;
import net.draneria.model.UpgradeInfo;

public class DataWrapper_UpgradeInfo extends DataWrapper<UpgradeInfo> {
}
