/*
 * A segmented group whose requestLayout does nothing, so layout requests that reach it are never
 * passed on to its parent.
 */
package net.draneria.view;

import android.content.Context;

import info.hoang8f.android.segmented.SegmentedGroup;

public class MySegmentedGroup extends SegmentedGroup{

	public MySegmentedGroup(Context context) {
		super(context);
	}
	
	@Override
	public void requestLayout() {
		// Layout requests are deliberately ignored.
	}
}
