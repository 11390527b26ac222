/*
 * Bean subclass of LoadMoreHelper that only holds a Context: getInstance_ returns a new instance
 * on every call, and rebind swaps the stored context and reruns the empty init_.
 */
package net.draneria.base;

import android.content.Context;

public final class LoadMoreHelper_<M, V> extends LoadMoreHelper<M, V> {

    private Context context_;

    private LoadMoreHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static LoadMoreHelper_ getInstance_(Context context) {
        return new LoadMoreHelper_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
