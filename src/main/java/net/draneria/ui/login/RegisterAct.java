/*
 * Collects registration details, checks them in a fixed order, builds a Member and submits it
 * through the REST client. Setup relabels the constellation buttons from a string array and fills
 * the multi-select spinner. The date picker writes the birthday into a text view, which the save
 * step reads back. After a non-null submit result, a dialog sends the user to the login screen
 * with the new username.
 */
package net.draneria.ui.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Calendar;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Msg;
import net.draneria.model.SubmitResult;
import net.draneria.model.member.Member;
import net.draneria.network.RestClientProxy;
import net.draneria.util.Validator;
import net.draneria.view.MultiSelectSpinner;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EActivity(R.layout.register)
public class RegisterAct extends BaseActionBarActivity {

    private static final String TAG = RegisterAct.class.getSimpleName();
    @StringArrayRes(R.array.constellation)
    String[] cons;

    @StringArrayRes(R.array.paltrends)
    String[] paltrends;

    @ViewById(R.id.etEmail)
    EditText etEmail;
    @ViewById(R.id.etUserName)
    EditText etUserName;
    @ViewById(R.id.etPassword1)
    EditText etPassword1;
    @ViewById(R.id.etPassword2)
    EditText etPassword2;
    @ViewById(R.id.etQQ)
    EditText etQQ;
    @ViewById(R.id.segmented_gender)
    SegmentedGroup genderGroup;
    @ViewById(R.id.segmented_issingle)
    SegmentedGroup isSingleGroup;
    @ViewById(R.id.msPaltrend)
    MultiSelectSpinner msPaltrend;
    @ViewById(R.id.segmented_con)
    SegmentedGroup constellationGroup;
    @ViewById(R.id.tvBirthday)
    TextView tvBirthday;
    /**
     * Unused.
     */
    MultiValueMap<String, Object> mvMap = new LinkedMultiValueMap<String, Object>();

    @AfterViews
    void initPeaViews() {
        setTitle("注册");
        // Button i gets cons[i + 1], so entry 0 of the array is never used as a label; for
        // example, the first button shows cons[1]. The array needs at least one more entry than
        // the group has buttons.
        int count = constellationGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = (RadioButton) constellationGroup.getChildAt(i);
            radioButton.setText(cons[i + 1]);
        }
        msPaltrend.setItems(paltrends);
    }


    /**
     * The checks run in order and stop at the first failure: empty fields, password mismatch,
     * missing birthday, then an empty paltrend selection.
     */
    @Background
    @Click(R.id.to_register)
    void save() {
        if (Validator.isEmptyBatch(this, new EditText[]{etUserName, etPassword1, etPassword2, etEmail, etQQ}, new String[]{"用户名不能为空", "密码不能为空", "确认密码不能为空", "Email不能为空", "QQ不能为空"})) {
            return;
        }
        if (!etPassword1.getText().toString().equals(etPassword2.getText().toString())) {
            Msg.alert(RegisterAct.this, "两次输入密码不一致！");
            return;
        }
        // The birthday counts as missing when the text is empty or still equals the literal 点击设置
        // placeholder.
        if (TextUtils.isEmpty(tvBirthday.getText()) || tvBirthday.getText().toString().equals("点击设置")) {
            Msg.alert(RegisterAct.this, "生日不能为空");
            return;
        }
        if (msPaltrend.getSelectedIndicies().size() == 0) {
            Msg.alert(RegisterAct.this, "交友倾向不能为空");
            return;
        }

        // Each group's value is the label text of its checked button, so the labels themselves are
        // what gets sent.
        String gender = ((RadioButton) genderGroup.findViewById(genderGroup.getCheckedRadioButtonId())).getText().toString();
        String con = ((RadioButton) constellationGroup.findViewById(constellationGroup.getCheckedRadioButtonId())).getText().toString();
        String isSingle = ((RadioButton) isSingleGroup.findViewById(isSingleGroup.getCheckedRadioButtonId())).getText().toString();
        Member member = new Member();
        member.setUsername(etUserName.getText().toString());
        member.setPassword(etPassword1.getText().toString());
        member.setGender(gender);
        member.setConstellation(con);
        member.setEmail(etEmail.getText().toString());
        member.setQq(etQQ.getText().toString());
        member.setBirthday(tvBirthday.getText().toString());
        // Single status is coded as 1 when the label reads 是 and as 2 for any other label.
        member.setIsSingle(isSingle.equals("是") ? 1 : 2);
        member.setPaltrend(Member.fromMsspinnerIndecis(msPaltrend.getSelectedIndicies()));
        // A null result leaves the screen as it is, with no message; any non-null result is
        // treated as success.
        SubmitResult submitResult = RestClientProxy.getRestClient(RegisterAct.this).register(member);
        if (submitResult != null) {
            back();
        }

    }

    @UiThread
    void back() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("注册成功，请登录！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear-top with single-top returns to a login screen already in the
                        // stack, which receives the username in onNewIntent, instead of stacking a
                        // new one on top.
                        LoginActivity_.intent(RegisterAct.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).username(etUserName.getText().toString()).start();
                    }
                }).show();
    }

    @Click(R.id.tv_birthday)
    void setTime() {
        Calendar calendar = Calendar.getInstance();
        // Opens the picker at 1984-06-15.
        calendar.set(1984, Calendar.JUNE, 15);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence the + 1. Picking June 15, 1984 gives
                // 1984-6-15, with no zero padding.
                String time = new StringBuilder().append(year).append("-").append(monthOfYear + 1)
                        .append("-").append(dayOfMonth).toString();
                tvBirthday.setText(time);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
