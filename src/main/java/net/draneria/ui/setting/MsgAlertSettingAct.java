/*
 * Shows the stored new-message alert mode as a radio choice and writes each new choice back to
 * Config. The four buttons map one-to-one to the four Config alert constants.
 */
package net.draneria.ui.setting;

import android.util.Log;
import android.widget.RadioGroup;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Config;
import net.draneria.base.Env;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.msg_alert_setting)
public class MsgAlertSettingAct extends BaseActionBarActivity implements
		RadioGroup.OnCheckedChangeListener {
	@ViewById(R.id.rg_new_msg_alert_setting)
	RadioGroup rg;

	@AfterViews
	void initMasaViews() {
		setTitle("新消息提醒");
		// The listener is attached before the initial check, so restoring the saved choice also
		// fires onCheckedChanged and writes the same value back.
		rg.setOnCheckedChangeListener(this);
		// A stored value matching none of the four constants leaves every button unchecked.
		int type = Config.getMsgAlertType();
		if (type == Config.MSG_ALERT_SOUND_VIB) {
			rg.check(R.id.rb_msg_alert_sound_vib);
		} else if (type == Config.MSG_ALERT_SOUND) {
			rg.check(R.id.rb_msg_alert_sound);
		} else if (type == Config.MSG_ALERT_VIB) {
			rg.check(R.id.rb_msg_alert_vib);
		} else if (type == Config.MSG_ALERT_NONE) {
			rg.check(R.id.rb_msg_alert_none);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only this group is handled, and it is the only one the listener is registered on here.
		if (group == rg) {
			if (checkedId == R.id.rb_msg_alert_sound_vib) {
				Config.setMsgAertType(Config.MSG_ALERT_SOUND_VIB);
			} else if (checkedId == R.id.rb_msg_alert_sound) {
				Config.setMsgAertType(Config.MSG_ALERT_SOUND);
			} else if (checkedId == R.id.rb_msg_alert_vib) {
				Config.setMsgAertType(Config.MSG_ALERT_VIB);
			} else if (checkedId == R.id.rb_msg_alert_none) {
				Config.setMsgAertType(Config.MSG_ALERT_NONE);
			}
			if (Env.isDebug()) {
				Log.i("MsgAlertSettingAct", "msgAlertType: " + Config.getMsgAlertType());
			}
		}
	}
}
