package net.draneria.ui.msg;

import android.view.View;
import android.widget.TextView;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main_content)
public class NewUserAct extends BaseActionBarActivity {

	@AfterViews
	void initAaViews() {
		// smtid must be non-null, since comparing it with a type code unboxes it.
		if (smtid == MsgType.NEW_USER) {
			setTitle("新注册用户");
		} else if(smtid == MsgType.NEW_FIND_FRIEND){
			setTitle("新发布用户");
			// The footer and divider are shown only for these two types. Other codes keep the default
			// title and hidden footer.
			footerView.setVisibility(View.VISIBLE);
			footerView.setText(R.string.publish_find_friend_reminder);
			divider.setVisibility(View.VISIBLE);
		} else if(smtid == MsgType.MB_UP_JY_PUBLISH){
			setTitle("新莺友会员");
			footerView.setVisibility(View.VISIBLE);
			footerView.setText(R.string.mb_up_jy_remider);
			divider.setVisibility(View.VISIBLE);
		}

		// All four extras are passed on unchanged, so the list query uses the same range and type.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content, NewUserListFrag_.builder().startTime(startTime).endTime(endTime).smid(smid).smtid(smtid).build(), NewUserListFrag.class.getSimpleName())
				.commit();
	}
	
	@ViewById(R.id.footer)
	TextView footerView;
	@ViewById(R.id.divider)
	View divider;

	@Extra
	String startTime;

	@Extra
	String endTime;

	@Extra
	Long smid;
	@Extra
	Long smtid;
}
