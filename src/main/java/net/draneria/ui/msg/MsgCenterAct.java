/*
 * An activity with no members of its own; everything it does comes from BaseActionBarActivity.
 */
package net.draneria.ui.msg;

import net.draneria.base.BaseActionBarActivity;

public class MsgCenterAct extends BaseActionBarActivity {
}
