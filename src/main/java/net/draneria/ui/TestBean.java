/*
 * Plain holder of two public string fields, with no behavior.
 */
package net.draneria.ui;

public class TestBean {
	public String a;
	public String b;
}
