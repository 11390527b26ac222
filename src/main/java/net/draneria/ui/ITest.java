/*
 * Declares one no-argument method, test1, for implementers to supply.
 */
package net.draneria.ui;

public interface ITest {
    void test1();
}
