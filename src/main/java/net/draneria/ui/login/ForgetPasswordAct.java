/*
 * Sends a password-recovery request built from the username and email fields and shows the
 * server's reply in a dialog. A click copies both fields into instance state on the UI thread.
 * doRequest reads that state on a worker thread and posts it to the REST client. showDlg then runs
 * back on the UI thread, and confirming the dialog closes the screen.
 */
package net.draneria.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.model.SubmitResult;
import net.draneria.model.login.FindPassPost;
import net.draneria.network.RestClientProxy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.forget_password)
public class ForgetPasswordAct extends BaseActionBarActivity {
    private final String TAG = ForgetPasswordAct.class.getSimpleName();
    @ViewById(R.id.login_username)
    EditText usernameEt;
    /**
     * The email box is bound to the view id login_password, so the layout must give that id to the
     * email field.
     */
    @ViewById(R.id.login_password)
    EditText emailEt;
    String username;
    String email;

    @AfterViews
    void initFpaViews() {
        setTitle("找回密码");
    }

    @Click(R.id.login_button)
    void login() {
        username = usernameEt.getText().toString();
        email = emailEt.getText().toString();
        // The generated subclass runs this on a worker thread, so the network call stays off the
        // UI thread; it reads the two fields assigned just above.
        doRequest();
    }

    @Background
    void doRequest() {
        FindPassPost findPassPost = new FindPassPost();
        findPassPost.setUsername(username);
        findPassPost.setEmail(email);
        SubmitResult sr = RestClientProxy.getRestClient(this).findPassword(findPassPost);
        // A null response shows no dialog and leaves the screen open.
        if (sr != null) {
            showDlg(sr.getResult());
        }
    }

    @UiThread
    void showDlg(String msg) {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }


}
