/*
 * Shows the usage notes by reading the bundled introduction.html asset, rendering it as HTML and
 * making its links tappable.
 */
package net.draneria.ui.setting;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.introduction)
public class IntroductionAct extends BaseActionBarActivity{
	@ViewById(R.id.tvIntroduction)
	TextView tvIntrudction;
	
	@AfterViews
	void initIaViews() {
		setTitle("使用须知");
		StringBuilder sb = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("introduction.html")))) {
			String temp = null;
			// readLine drops line endings, so the lines are joined with no separator between them.
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			tvIntrudction.setText(Html.fromHtml(sb.toString()), TextView.BufferType.SPANNABLE);
			// LinkMovementMethod lets taps on link spans open them.
			tvIntrudction.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
