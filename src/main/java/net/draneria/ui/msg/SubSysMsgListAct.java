package net.draneria.ui.msg;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.main_content)
public class SubSysMsgListAct extends BaseActionBarActivity {

	@AfterViews
	void initAaViews() {
		// Without a parentId extra, no fragment is added and the screen keeps its default title
		// with empty content.
		if (parentId != null) {
			setTitle("骄莺圈消息");
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, SubSysMsgListFrag_.builder().parentId(parentId).build(), SubSysMsgListFrag.class.getSimpleName())
					.commit();
		}
	}

	@Extra
	Long parentId;
}
