/*
 * Server answer whose result is a HuiFumodel of this package.
 */
package net.draneria.model.help.huifu;

import net.draneria.model.DataWrapper;

public class HuifuWrapper extends DataWrapper<HuiFumodel> {
}
