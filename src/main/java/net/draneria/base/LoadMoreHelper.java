/*
 * Empty bean with type parameters M and V; it carries no state or behaviour.
 */
package net.draneria.base;

import org.androidannotations.annotations.EBean;

@EBean
public class LoadMoreHelper<M,V> {
}
