/*
 * Extends JYApplication with its own static instance and injects sessionSate before the parent's
 * onCreate runs. It re-posts showNoScore, showNoLevel and showNoLogin to a main-looper Handler, so
 * they may be called from any thread.
 */
package net.draneria;

import android.os.Handler;
import android.os.Looper;

import net.draneria.network.SessionSate_;

public final class JYApplication_
    extends JYApplication
{

    /**
     * Set at the start of onCreate or by setForTesting; this getInstance hides the parent's static
     * one.
     */
    private static JYApplication INSTANCE_;
    private Handler handler_;

    public JYApplication_() {
        handler_ = new Handler(Looper.getMainLooper());
    }

    public static JYApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(JYApplication application) {
        INSTANCE_ = application;
    }

    /**
     * INSTANCE_ and sessionSate are set before super.onCreate because the parent's init calls
     * sessionSate.init() right away.
     */
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        sessionSate = SessionSate_.getInstance_(this);
    }

    public void showNoScore(final String msgStr) {
        // Posting delays the dialog until the main looper runs it, even when the caller is already
        // on the main thread.
        handler_.post(new Runnable() {

            public void run() {
                JYApplication_.super.showNoScore(msgStr);
            }
        });
    }

    public void showNoLevel(final String msgStr) {
        handler_.post(new Runnable() {

            public void run() {
                JYApplication_.super.showNoLevel(msgStr);
            }
        });
    }

    public void showNoLogin(final String msgStr) {
        handler_.post(new Runnable() {

            public void run() {
                JYApplication_.super.showNoLogin(msgStr);
            }
        });
    }
}
