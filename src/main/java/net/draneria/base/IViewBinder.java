/*
 * Contract for views that fill themselves from one model item of type M; both list fragment bases
 * require their row views to implement it.
 */
package net.draneria.base;

public interface IViewBinder<M> {
	public void bind(M item);
}
