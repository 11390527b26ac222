/*
 * Renders one friend-search row: the wanted type, the user's own and the wanted conditions, the
 * publish time and a badge with the count of new matches. The avatar and username always come from
 * the signed-in user's stored info, not from the model, since every row shown is the user's own
 * search.
 */
package net.draneria.ui.findfriend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import net.draneria.R;
import net.draneria.base.Config;
import net.draneria.base.IViewBinder;
import net.draneria.model.findfriend.FindFriend;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.find_friend_item)
public class FindFriendItemView extends RelativeLayout implements
		IViewBinder<FindFriend> {

	@ViewById(R.id.tvFriendType)
	public TextView tvFriendTypeText;

	@ViewById(R.id.tvFriendConditionText)
	TextView tvFriendConditionText;

	@ViewById(R.id.numBadge)
	TextView numBadge;

	Date today;

	@ViewById(R.id.tvSelfConditionText)
	TextView tvSelfConditionText;

	@ViewById
	ImageView imageView1;

	@ViewById(R.id.tvUsername)
	TextView tvUsername;

	@ViewById(R.id.publishTime)
	TextView tvTime;

	public FindFriendItemView(Context context) {
		super(context);
	}

	public FindFriendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bind(FindFriend m) {
		ImageLoader.getInstance().displayImage(
				Config.getUserInfo().getIcon(), imageView1);
		tvUsername.setText(Config.getUserInfo().getUsername());
		tvFriendTypeText.setText("你要找" + m.getTypeText());
		tvSelfConditionText.setText(m.getSelfConditionText());
		tvFriendConditionText.setText(m.getFriendConditionText());

		// The badge shows any value other than null or "0". For example, "3" shows a badge reading
		// 3, while "0" or null hides it. "0".equals(null) is false, so the null check never sees a
		// null dereference first.
		if (!"0".equals(m.getNumNew()) && m.getNumNew() != null) {
			numBadge.setText(m.getNumNew());
			numBadge.setVisibility(View.VISIBLE);
		} else {
			numBadge.setVisibility(View.GONE);
		}
		tvTime.setText(m.getTime());
	}
}
