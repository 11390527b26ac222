/*
 * Signs a user in. The click handler checks both fields, and a background request sends the
 * username, password and device id. If the session accepts the returned member, its username is
 * stored in shared preferences and the main screen opens. The screen also receives the username
 * handed back after registration, either as an injected extra or through onNewIntent when the
 * registration screen reuses this instance. It links to registration and password recovery.
 */
package net.draneria.ui.login;

import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Env;
import net.draneria.base.SystemInfo;
import net.draneria.model.DataManager;
import net.draneria.model.login.LoginPost;
import net.draneria.model.member.MemberWrapper;
import net.draneria.network.RestClientProxy;
import net.draneria.network.SessionSate;
import net.draneria.ui.MainActivity_;
import net.draneria.util.SharedPreferencesHelper;
import net.draneria.util.Validator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActionBarActivity {
    private final String TAG = LoginActivity.class.getSimpleName();

    String password;
    @Extra//如果是注册完的，要带过来
    String username;

    @Bean
    SessionSate sessionState;

    @Bean
    DataManager dataManager;

    SharedPreferencesHelper mHelper;
    @ViewById(R.id.login_username)
    EditText usernameEt;
    @ViewById(R.id.login_password)
    EditText passwordEt;

    @AfterViews
    void initLaViews() {
        mHelper = new SharedPreferencesHelper(this);
        getSupportActionBar().hide();
        // In debug builds on one of four listed device models, both fields are prefilled with a
        // test account.
        if (Env.isDebug() && (SystemInfo.getInstatnce().mModel.equals("SCH-N719") || SystemInfo.getInstatnce().mModel.equals("MI 1S") || SystemInfo.getInstatnce().mModel.equals("M032") || SystemInfo.getInstatnce().mModel.equals("MI 4W"))) {//TODO 调试帐号
            usernameEt.setText("demo_user");
            passwordEt.setText("YOUR_TEST_PASSWORD");
        }
        Log.i(TAG, "username1:" + username);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "username2:" + username);
        // The registration screen relaunches this activity with clear-top and single-top flags, so
        // an existing instance gets the new username here instead of through a fresh start; the
        // text box changes only when the extra is present.
        username = intent.getStringExtra("username");
        Log.i(TAG, "username3:" + username);
        if (username != null) {
            usernameEt.setText(username);
        }
        super.onNewIntent(intent);
    }

    @Click(R.id.login_button)
    void login() {//verify from UI
        username = usernameEt.getText().toString();
        password = passwordEt.getText().toString();
        // The request starts only when the batch check reports no empty field; the messages are
        // given in the same order as the fields.
        if (!Validator.isEmptyBatch(this, new EditText[]{usernameEt, passwordEt}, new String[]{"用户名不能为空！", "密码不能为空！"})) {
            doRequest();
        }
    }

    @Background
    void doRequest() {
        LoginPost loginPost = new LoginPost();
        loginPost.setUsername(username);
        loginPost.setPassword(password);
        loginPost.setDeviceId(SystemInfo.getInstatnce().mDeviceId);
        MemberWrapper userWrapper = RestClientProxy.getRestClient(this).login(loginPost);
        // A null response passes null to the session. On success, the username saved in
        // preferences is the one in the server's result, not the typed text.
        if (sessionState.login(userWrapper == null ? null : userWrapper.getResult())) {
            mHelper.putString("username", userWrapper.getResult().getUsername());
            updateUi();
        }
    }

    @UiThread
    void updateUi() {
        MainActivity_.intent(LoginActivity.this).start();
        // Finishing keeps the login screen out of the back stack behind the main screen.
        finish();
    }

    @Click(R.id.to_register)
    void onRegister() {
        RegisterAct_.intent(this).start();
    }

    @Click(R.id.to_findpass)
    void onFindPassword() {
        ForgetPasswordAct_.intent(this).start();
    }
}
