package net.draneria.ui.help;

import android.view.MotionEvent;

/**
 * A layout whose header folds away as its content is dragged up. HelpTopicsAct answers its one
 * question, whether the content gives up the touch; no screen of the app lays one out, so only
 * that question is here.
 */
public class StickyLayout {
	public interface OnGiveUpTouchEventListener {
		boolean giveUpTouchEvent(MotionEvent event);
	}
}
