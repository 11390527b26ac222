/*
 * A dialog that prefills two contact fields from the shared user info and, on OK, asks the hosting
 * detail screen to post a join with them.
 */
package net.draneria.ui.activity;

import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.EditText;

import net.draneria.R;
import net.draneria.base.Config;
import net.draneria.util.Validator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_join)
public class ActivityJoinDlgFrag extends DialogFragment {

	@ViewById
	EditText etQQ;
	@ViewById
	EditText etTel;
	
	@AfterViews
	void initViews() {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		etQQ.setText(Config.getUserInfo().getQq());
		etTel.setText(Config.getUserInfo().getTelephone());
	}
	
	@Click(R.id.btn_ok)
	void doJoin() {
		// A true result from the batch check stops here and leaves the dialog open; each message
		// pairs with the field at the same position.
		if(Validator.isEmptyBatch(getActivity(),
				new EditText[]{etQQ,etTel}, new String[]{"QQ不能为空","手机号不能为空"})) {
			return;
		}
		// The edits go into the shared user info object, which is what gets posted and what
		// prefills the next dialog.
		Config.getUserInfo().setQq(etQQ.getText().toString());
		Config.getUserInfo().setTelephone(etTel.getText().toString());
		((ActivityDetailAct)getActivity()).postJoinAct(Config.getUserInfo());
		dismiss();
	}
	
	@Click(R.id.btn_cancel)
	void cancel() {
		dismiss();
	}
	
	
}
