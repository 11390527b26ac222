/*
 * Shows the QR code download screen from its layout and sets the title once the views are built.
 */
package net.draneria.ui.setting;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.qr_code_download)
public class QrcodeAct extends BaseActionBarActivity {
	@AfterViews
	void initQaViews() {
		setTitle("扫码下载骄莺");
	}
}
