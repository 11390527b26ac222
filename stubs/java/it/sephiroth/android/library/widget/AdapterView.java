// Stand-in for HListView's AdapterView (it.sephiroth.android.library.widget): the item lookup and
// click listener type that HListView hands to its listener.
package it.sephiroth.android.library.widget;

import android.view.View;
import android.widget.Adapter;

public interface AdapterView<T extends Adapter> {

	interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	/** The adapter's item at position, or null when there is none. */
	Object getItemAtPosition(int position);
}
