/*
 * Plain holder of two public String fields, with no methods.
 */
package net.draneria.network;

public class TestBean {
	public String a;
	public String b;
}
