/*
 * Shows one member as a small item with an icon and a username. bind passes the icon address to
 * the shared ImageLoader and sets the name text. Two constructors let the item be created either
 * from code or from XML attributes.
 */
package net.draneria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.draneria.R;
import net.draneria.base.IViewBinder;
import net.draneria.model.member.Result;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.member_choosed_item)
public class MemberChooserItem extends LinearLayout implements
		IViewBinder<Result> {
	@ViewById
	ImageView imageView1;
	@ViewById
	TextView textView1;

	public MemberChooserItem(Context context) {
		super(context);
	}

	public MemberChooserItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bind(Result item) {
		ImageLoader.getInstance()
				.displayImage(item.getIcon(), imageView1);
		textView1.setText(item.getUsername());
	}

}
