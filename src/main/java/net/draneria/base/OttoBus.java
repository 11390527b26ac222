/*
 * Provides one app-wide Otto event bus built with ThreadEnforcer.NONE, so events may be posted and
 * handlers registered from any thread.
 */
package net.draneria.base;

import com.squareup.otto.BasicBus;
import com.squareup.otto.ThreadEnforcer;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class OttoBus extends BasicBus {
    public OttoBus() {
        super(ThreadEnforcer.NONE);
    }
}
