/*
 * Shows one published friend search and lets the user switch it online or offline. The model and
 * its id arrive as extras. Flag "1" is treated as online, and any other value as offline. The
 * toggle runs in the background, calls the stop or start request, and flips the local flag only on
 * a result. It then redraws the screen and returns to the search list.
 */
package net.draneria.ui.findfriend;

import android.content.Intent;
import android.widget.Button;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.model.SubmitResult;
import net.draneria.model.findfriend.FindFriend;
import net.draneria.network.RestClientProxy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.find_friend_detail)
public class FindFriendDetailAct extends BaseActionBarActivity {
	private final String TAG = FindFriendDetailAct.class.getSimpleName();

	@ViewById(R.id.findFriendItemView)
	FindFriendItemView itemView;

	@ViewById(R.id.toggleFindFriend)
	Button toggleBtn;

	@Extra
	FindFriend findFriendModel;

	@Extra
	String ffid;

	@UiThread
	@AfterViews
	void initFfdaViews() {
		// Setting the new count to "0" makes the item view hide its badge on this screen.
		findFriendModel.setNumNew("0");
		itemView.bind(findFriendModel);
		setTitle("找朋友");
		// The button offers the opposite action: an online search ("1") shows the offline label.
		if (findFriendModel.getFlag().equals("1")) {
			toggleBtn.setText("下线");
		} else {
			toggleBtn.setText("上线");
		}
	}

	@Background
	@Click(R.id.toggleFindFriend)
	void toggleFindFriend() {
		SubmitResult sr;
		if (findFriendModel.getFlag().equals("1")) {
			sr = RestClientProxy.getRestClient(this).stopFindFriend(ffid);
			// The local flag is flipped only when the request returned a result.
			if (sr != null) findFriendModel.setFlag("2");
		} else {
			sr = RestClientProxy.getRestClient(this).startFindFriend(ffid);
			if (sr != null) findFriendModel.setFlag("1");
		}
		if (sr != null) {
			// This method is marked to run on the UI thread, so calling it from the background
			// worker posts the redraw there.
			initFfdaViews();
			// CLEAR_TOP brings back the existing list screen and removes the activities above it,
			// including this detail screen.
			FindFriendAct_.intent(this)
					.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
		}
	}
}
