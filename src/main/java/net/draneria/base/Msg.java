/*
 * Shows alerts, toasts and a blocking progress dialog from any thread, moving the UI work to the
 * main thread. A worker thread first binds an Activity with setContext. The static map stores that
 * Activity by thread id through a weak reference, so showProgress, showMessage and hideProgress
 * can find it later from the same thread. hideProgress dismisses the dialog and drops the binding,
 * and showMessage falls back to a toast when no live Activity is bound.
 */
package net.draneria.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.draneria.JYApplication;

public class Msg {
    /**
     * Shared by every instance and keyed by thread id, so each thread sees only the Activity it
     * bound; the weak reference lets a finished Activity be collected.
     */
    static Map<Long, WeakReference<Activity>> map = new ConcurrentHashMap<Long, WeakReference<Activity>>();
    private final String TAG = "Msg";
    /**
     * Written on the UI thread inside showProgress and read by hideProgress on the caller thread,
     * hence volatile; it belongs to one instance, so hide must be called on the same Msg that
     * showed.
     */
    private volatile ProgressDialog pd;


    /**
     * Returns null when this thread never called setContext, has called removeContext, or its
     * Activity was collected.
     */
    private Activity getContext(){
        WeakReference<Activity> ref = map.get(Thread.currentThread().getId());
        return ref==null ? null : ref.get();
    }

    public static void alert(final Context context, String msg){
        alert(context ,"提示",msg);
    }

    /**
     * On the main thread the dialog is shown at once; on any other thread it is posted to the main
     * looper, since dialogs must be built there. The context must be able to host a dialog.
     */
    public static void alert(final Context context, final String title, final String msg){
        if(Looper.getMainLooper() == Looper.myLooper()){
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton("确定",null)
            .show();
        }else{
            new Handler(Looper.getMainLooper()).post(new Runnable(){
                public void run() {
                    new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(msg)
                            .setPositiveButton("确定",null)
                            .show();
                }
            });
        }
    }

    public void showProgress(){
        final Activity context = getContext();
        // With no usable Activity the stale binding is dropped and nothing is shown, so the caller
        // is not blocked.
        if(context == null || context.isFinishing()){
            removeContext();
            return;
        }
        // Set on the UI thread once the dialog exists and read by the loop below on the caller
        // thread. When called on the UI thread, runOnUiThread runs the Runnable inline, so the
        // flag is already set and the loop is skipped.
        final AtomicBoolean shown = new AtomicBoolean();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd = ProgressDialog.show(context, "", "处理中");
                shown.set(true);
                // The back key may close the dialog, but a touch outside it does not.
                pd.setCancelable(true);
                pd.setCanceledOnTouchOutside(false);
                Log.i(TAG, "show:"+System.currentTimeMillis()+String.valueOf(context)+" "+pd);
            }
        });
        Log.i(TAG, "curAct:" + JYApplication.getInstance().getCurAct());
        // Blocks the caller, polling every 200 ms, until the dialog posted above has been shown
        // (it may be cancelled at once) or the Activity finishes. An interrupt is logged and
        // polling continues.
        while (!shown.get() && !context.isFinishing()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void hideProgress(){
        // Does nothing unless this instance's dialog is still showing, so a dialog cancelled by
        // the back key leaves the thread binding in place.
        if(pd!=null && pd.isShowing()){
            Log.i(TAG, "hideProgress");
            pd.dismiss();
            pd = null;
            removeContext();
        }
    }

    public void showMessage(final String msg){
        final Activity context = getContext();
        // Without a live Activity, a long toast on the application context is shown instead of a
        // dialog.
        if(context == null || context.isFinishing()){
            Msg.longToast(JYApplication.getInstance(),msg);
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setMessage(msg).setTitle("提示")
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }



    /**
     * Must be called on the same worker thread that later calls showProgress or showMessage;
     * calling it again on that thread replaces the earlier binding.
     */
    public void setContext(Activity context){
        Log.i(TAG, Thread.currentThread().getId()+" "+Thread.currentThread().getName());
        map.put(Thread.currentThread().getId(), new WeakReference<Activity>(context));
    }

    /**
     * Off the main thread the call is posted to the main looper and repeated there with the
     * application context. msg must not be null, because equals is called on it, and one fixed
     * text is never shown.
     */
    public static void longToast(final Context context, final String msg){
        if(Looper.getMainLooper() == Looper.myLooper()){
            if(!msg.equals("无骄莺圈信息"))
                Toast.makeText(context,msg, Toast.LENGTH_LONG).show();
        }else{
            new Handler(Looper.getMainLooper()).post(new Runnable(){
                public void run() {
                    longToast(JYApplication.getInstance(),msg);
                }
            });
        }
    }
    /**
     * Takes the same path as longToast, with the short duration.
     */
    public static void shortToast(final Context context, final String msg){
        if(Looper.getMainLooper() == Looper.myLooper()){
            if(!msg.equals("无骄莺圈信息"))
                Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
        }else{
            new Handler(Looper.getMainLooper()).post(new Runnable(){
                public void run() {
                    shortToast(JYApplication.getInstance(),msg);
                }
            });
        }
    }

    /**
     * Clears only the calling thread's binding.
     */
    public void removeContext(){
        map.remove(Thread.currentThread().getId());
    }

}
