/*
 * Keeps a RadioGroup and a list of fragments in step. The constructor shows the starting tab,
 * checks its button and only then starts listening; each later check change maps the button to its
 * position among the RadioButton children and shows that fragment. showTab swaps in fragments the
 * FragmentManager already holds under the same tag, so after a restore the list points at the live
 * instances. Positions count only RadioButton children, so other views in the group do not shift
 * the mapping.
 */
package net.draneria.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows one fragment of the list at a time in a container, following the checked button of a
 * RadioGroup (the n-th RadioButton shows the n-th fragment). Each fragment is tagged with its
 * class's simple name, and one already in the FragmentManager under that tag is reused.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private final FragmentActivity fragmentActivity;
	private final List<Fragment> fragments;
	private final int fragmentContentId;
	private final RadioGroup rgs;
	/**
	 * Stays -1 until the first showTab, and getCurrentFragment returns null until then.
	 */
	private int currentTab = -1;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs, int index) {
		this.fragmentActivity = fragmentActivity;
		this.fragments = fragments;
		this.fragmentContentId = fragmentContentId;
		this.rgs = rgs;
		// The tab is shown before the listener is set, so checking the button below does not run
		// showTab a second time.
		showTab(index);
		RadioButton button = radioButtonAt(index);
		if (button != null) {
			rgs.check(button.getId());
		}
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		int index = indexOfButton(checkedId);
		// A button past the end of the fragment list, or an id that matches no button such as -1
		// after clearCheck, changes nothing and reaches no extra listener.
		if (index < 0 || index >= fragments.size()) {
			return;
		}
		showTab(index);
		if (onRgsExtraCheckedChangedListener != null) {
			// Called after the fragment is shown, with the RadioButton position as index.
			onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, index);
		}
	}

	/**
	 * Shows the fragment at index and hides the others; done when this returns.
	 */
	public void showTab(int index) {
		FragmentManager fm = fragmentActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			String tag = fragment.getClass().getSimpleName();
			Fragment existing = fm.findFragmentByTag(tag);
			// A fragment the FragmentManager restored takes the new instance's place in the list,
			// so it is shown instead of a second fragment being added under the same tag.
			if (existing != null && existing != fragment) {
				fragment = existing;
				fragments.set(i, existing);
			}
			// An index outside the list adds nothing and only hides the added fragments.
			if (i == index) {
				if (fragment.isAdded()) {
					ft.show(fragment);
				} else {
					// A fragment is added only when first shown, so one that is never selected
					// never enters the container.
					ft.add(fragmentContentId, fragment, tag);
				}
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		// commitNow runs the transaction before returning, so the shown fragment reports isAdded
		// right after; it cannot be combined with the back stack.
		ft.commitNow();
		currentTab = index;
	}

	public Fragment getCurrentFragment() {
		return currentTab < 0 ? null : fragments.get(currentTab);
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	private RadioButton radioButtonAt(int index) {
		int n = 0;
		for (int i = 0; i < rgs.getChildCount(); i++) {
			View child = rgs.getChildAt(i);
			if (child instanceof RadioButton) {
				// Only RadioButtons are counted: for children [RadioButton, divider, RadioButton],
				// index 1 is the third child.
				if (n == index) {
					return (RadioButton) child;
				}
				n++;
			}
		}
		return null;
	}

	private int indexOfButton(int checkedId) {
		int n = 0;
		for (int i = 0; i < rgs.getChildCount(); i++) {
			View child = rgs.getChildAt(i);
			if (child instanceof RadioButton) {
				if (child.getId() == checkedId) {
					return n;
				}
				n++;
			}
		}
		// -1 means no RadioButton has that id.
		return -1;
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
