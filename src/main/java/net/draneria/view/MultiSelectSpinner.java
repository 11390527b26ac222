/*
 * Keeps the item labels and a parallel array of chosen flags, and shows the chosen labels,
 * comma-joined, as the single entry of its own adapter. A click opens a multi-choice dialog on a
 * copy of the flags, which replaces the selection only on OK. setItems and setSelection reset the
 * flags, and each change rebuilds the shown text.
 */
package net.draneria.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner that opens a multi-choice dialog over its items and shows the chosen ones joined.
 */
public class MultiSelectSpinner extends Spinner {
	private static final String SEPARATOR = ", ";

	private String[] items = new String[0];
	private boolean[] selection = new boolean[0];
	/**
	 * Always holds exactly one string, the joined text, which updateText replaces.
	 */
	private final ArrayAdapter<String> displayAdapter;

	public MultiSelectSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		displayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		displayAdapter.add("");
		super.setAdapter(displayAdapter);
	}

	@Override
	public boolean performClick() {
		// A copy, so ticks made before Cancel leave the selection unchanged.
		final boolean[] checked = selection.clone();
		new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selection = checked;
						updateText();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		return true;
	}

	public void setItems(String[] items) {
		this.items = items;
		// Any earlier choice is dropped, since the flags must match the new items one to one.
		selection = new boolean[items.length];
		updateText();
	}

	/**
	 * Chooses exactly the given indices; ones outside the items are skipped.
	 */
	public void setSelection(int[] indices) {
		selection = new boolean[items.length];
		for (int index : indices) {
			if (index >= 0 && index < items.length) {
				selection[index] = true;
			}
		}
		updateText();
	}

	/**
	 * The chosen indices in ascending order.
	 */
	public List<Integer> getSelectedIndicies() {
		List<Integer> indices = new ArrayList<Integer>();
		for (int i = 0; i < selection.length; i++) {
			if (selection[i]) {
				indices.add(i);
			}
		}
		return indices;
	}

	/**
	 * For items A, B, C with A and C chosen this shows "A, C"; with none chosen it shows an empty
	 * string.
	 */
	private void updateText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (selection[i]) {
				if (sb.length() > 0) {
					sb.append(SEPARATOR);
				}
				sb.append(items[i]);
			}
		}
		displayAdapter.clear();
		displayAdapter.add(sb.toString());
	}
}
