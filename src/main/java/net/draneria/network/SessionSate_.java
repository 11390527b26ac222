/*
 * Subclass of SessionSate that stores a Context. getInstance_ builds a new instance on every call,
 * and rebind replaces the context and reruns the empty init_ hook.
 */
package net.draneria.network;

import android.content.Context;

public final class SessionSate_
    extends SessionSate
{

    private Context context_;

    private SessionSate_(Context context) {
        context_ = context;
        init_();
    }

    public static SessionSate_ getInstance_(Context context) {
        return new SessionSate_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
