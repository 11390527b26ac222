/*
 * Concrete answer type whose result is plain server text.
 */
package net.draneria.network.net.draneria.model;

import net.draneria.model.DataWrapper;

public class DataWrapper_String extends DataWrapper<String> {
}
