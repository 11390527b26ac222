/*
 * Lists the locally stored system messages that belong to one parent group, newest first. Only
 * messages owned by the signed-in user are included; display comes from TabCFm.
 */
package net.draneria.ui.msg;

import java.sql.SQLException;
import java.util.List;

import net.draneria.base.Config;
import net.draneria.model.sysmsg.Result;
import net.draneria.ui.TabCFm;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class SubSysMsgListFrag extends TabCFm {


	@Override
	public List<Result> doRequest() {
		List<Result> msgList = null;
		try {
			msgList = sysMsgDao.queryBuilder().orderBy("time", false).where().eq("ownerId", Config.getUserInfo().getUid()).and()
					.eq("parentId", parentId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return msgList;
	}

	@FragmentArg
	Long parentId;
}
