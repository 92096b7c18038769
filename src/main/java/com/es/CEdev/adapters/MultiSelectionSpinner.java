/*
 * A spinner that opens a checkbox dialog of label/value pairs and shows the chosen labels, joined
 * by ", ", as its only collapsed entry. `selected` holds the live check state, which every toggle
 * in the dialog rewrites at once, while `savedSelected` holds the last confirmed state. OK copies
 * live into saved and tells the listener, and Cancel or dismissal copies saved back and restores
 * the text captured when the dialog opened. setItems must run before any other selection method or
 * a tap, because those paths read `items` and `selected`, which the constructor leaves null.
 */
package com.es.CEdev.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import resources.IdRes;
import app.resources.ViewIds;
import resources.StringRes;

public class MultiSelectionSpinner extends AppCompatSpinner implements
		DialogInterface.OnMultiChoiceClickListener {
	/**
	 * Each pair's first is the label that is shown and matched by the setSelection variants;
	 * second appears only as the secondary text of a dialog row.
	 */
	private Pair<String,String>[] items = null;
	
	/**
	 * Live check state, one flag per item, indexed like `items`.
	 */
	private boolean[] selected = null;
	
	/**
	 * Last confirmed check state, copied back into `selected` whenever the dialog is cancelled.
	 */
	private boolean[] savedSelected = null;
	/**
	 * Summary captured as the dialog opens, put back into the collapsed spinner on cancel.
	 */
	private String savedText = null;
	
	/**
	 * Used as the dialog heading and passed to the listener; it is also compared with three survey
	 * strings to turn on inch formatting.
	 */
	private String title = "";
	
	/**
	 * Holds a single string, the summary; every update clears it and then adds exactly one entry.
	 */
	private ArrayAdapter<String> adapter;
	private SelectionListener listener;

	/**
	 * Called only from the dialog's OK button, with indices first and then labels.
	 */
	public interface SelectionListener {
		public void onIndicesChanged(String title,ArrayList<Integer> indices);
		public void onStringsChanged(String title,ArrayList<String> strings);
	}
	
	public MultiSelectionSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		adapter = new ArrayAdapter<>(context,
				android.R.layout.simple_spinner_item);
		// Goes through super because the overridden setAdapter below ignores every call.
		super.setAdapter(adapter);
	}
	
	/**
	 * Joins the labels of selected items in item order; `someUnselected` becomes true after the
	 * first append, so ", " goes before each later label only.
	 */
	private String buildSelectedText(){
		StringBuilder spinnerBuffer = new StringBuilder();
		boolean someUnselected = false;
		for (int i = 0; i < items.length; i++) {
			if (selected[i]) {
				if (someUnselected)
					spinnerBuffer.append(", ");
				
				if (title.equals(getResources().getString(StringRes.survey10))
						|| title.equals(getResources().getString(StringRes.survey9))
						|| title.equals(getResources().getString(StringRes.survey8))
					){
					String value = items[i].first;
						// For the three survey titles, trailing zeros after a dot and then a bare
						// dot are stripped: "12.50" becomes "12.5", "3.0" becomes "3." then "3".
						// Labels without a dot, such as "10", keep their zeros, and each gets a
						// trailing double quote, giving `12.5", 3"`.
						value = 	value.indexOf(".") < 0 ? value : value.replaceAll("0*$", "").replaceAll("\\.$", "");
					spinnerBuffer.append(value + "\"");
				}
				else
					spinnerBuffer.append(items[i].first);
				someUnselected = true;
			}
		}
		return spinnerBuffer.toString();
	}
	/**
	 * Indices come out ascending, and the list is empty when nothing is checked.
	 */
	public ArrayList<Integer> getSelectedIndices() {
		ArrayList<Integer> selection = new ArrayList<>();
		for (int i = 0; i < items.length; ++i) {
			if (selected[i]) {
				selection.add(i);
			}
		}
		return selection;
	}
	
	/**
	 * Plain labels with no inch formatting; this is the text saved for restoring on cancel.
	 */
	public String getSelectedItemsAsString() {
		StringBuilder sb = new StringBuilder();
		boolean foundOne = false;
		
		for (int i = 0; i < items.length; ++i) {
			if (selected[i]) {
				if (foundOne) {
					sb.append(", ");
				}
				foundOne = true;
				sb.append(items[i].first);
			}
		}
		return sb.toString();
	}
	
	public ArrayList<String> getSelectedStrings() {
		ArrayList<String> selection = new ArrayList<>();
		for (int i = 0; i < items.length; ++i) {
			if (selected[i]) {
				selection.add(items[i].first);
			}
		}
		return selection;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// Ignores clicks when items were never set or the index is past the end.
		if (selected != null && which < selected.length) {
			selected[which] = isChecked;

			adapter.clear();
			adapter.add(buildSelectedText());
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Move events are consumed, so dragging across the spinner is not handled by the
		// superclass; other actions pass through, and a tap reaches performClick.
		if(event.getAction() == MotionEvent.ACTION_MOVE){
		    return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// A fresh dialog is built on every tap and rows read the current `selected` array.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		builder.setAdapter(new ItemAdapter(getContext(),items), null);
		builder.setTitle(title);
		
		savedText = getSelectedItemsAsString();
		
		builder.setPositiveButton(StringRes.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Commits the live state, then calls the listener, which must have been
						// set through setListener.
						System.arraycopy(selected, 0, savedSelected, 0, selected.length);
						listener.onIndicesChanged(title,getSelectedIndices());
						listener.onStringsChanged(title,getSelectedStrings());
					}
				});
		builder.setNegativeButton(StringRes.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Restores both the summary text and the check state from the saved
						// copies.
						adapter.clear();
						adapter.add(savedText);
						System.arraycopy(savedSelected, 0, selected, 0, savedSelected.length);
					}
				});
		// Back presses and outside touches arrive here rather than at the negative button, so the
		// same restore is repeated.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				adapter.clear();
				adapter.add(savedText);
				System.arraycopy(savedSelected, 0, selected, 0, savedSelected.length);
			}
		});
		AlertDialog dialog = builder.create();
		ListView listView = dialog.getListView();
		String items[] = new String[this.items.length];
		for(int i = 0; i < this.items.length; i++)
			items[i] = this.items[i].first;
		listView.setAdapter(new ArrayAdapter<>(getContext(),
				ViewIds.multiSelectionItem, items));
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setHorizontalScrollBarEnabled(true);
		listView.setDivider(null);
		listView.setDividerHeight(-1);
		dialog.show();
		return true;
	}

	/**
	 * Outside adapters are dropped so the single-summary adapter stays attached.
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// do nothing
	}
	
	public void setItems(Pair<String,String>[] items) {
		this.items = items;
		// Both arrays are remade at the new length.
		selected = new boolean[items.length];
		savedSelected = new boolean[items.length];
		adapter.clear();
		// A single blank entry stands in for the summary until something is selected.
		adapter.add(" ");
		Arrays.fill(selected, false);
		// The saved copy starts unselected too, so cancelling before any OK keeps nothing
		// selected, as the summary shows.
		Arrays.fill(savedSelected, false);
	}
	
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Clears both arrays, then marks every item whose label equals one of the strings; repeated
	 * labels are all marked and unknown strings are ignored. Saved state is set too, so this
	 * counts as confirmed, and the listener is not called.
	 */
	public void setSelection(String[] selection) {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
			savedSelected[i] = false;
		}
		for (String sel : selection) {
			for (int j = 0; j < items.length; ++j) {
				if (items[j].first.equals(sel)) {
					selected[j] = true;
					savedSelected[j] = true;
				}
			}
		}
		adapter.clear();
		adapter.add(buildSelectedText());
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Same as the array form, but Objects.equals lets a null entry match a null label.
	 */
	public void setSelection(List<String> selection) {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
			savedSelected[i] = false;
		}
		for (String sel : selection) {
			for (int j = 0; j < items.length; ++j) {
				if (Objects.equals(items[j].first, sel)) {
					selected[j] = true;
					savedSelected[j] = true;
				}
			}
		}
		adapter.clear();
		adapter.add(buildSelectedText());
	}

	@Override
	public void setSelection(int index) {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
			savedSelected[i] = false;
		}
		// The arrays are already cleared when this check throws, so a bad index leaves nothing
		// selected.
		if (index < 0 || index >= selected.length) {
			throw new IllegalArgumentException("Index " + index
					+ " out of bounds.");
		} else {
			selected[index] = true;
			savedSelected[index] = true;
		}
		adapter.clear();
		adapter.add(buildSelectedText());
	}
	
	public void setSelection(int[] selectedIndices) {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
			savedSelected[i] = false;
		}
		// Indices before a bad one stay marked when the exception is thrown.
		for (int index : selectedIndices) {
			if (index < 0 || index >= selected.length) {
				throw new IllegalArgumentException("Index " + index
						+ " out of bounds.");
			} else {
				selected[index] = true;
				savedSelected[index] = true;
			}
		}
		adapter.clear();
		adapter.add(buildSelectedText());
	}
	
	/**
	 * Dialog rows: formatted label, secondary value and a checkbox that writes straight into the
	 * outer `selected` and refreshes the summary.
	 */
	private class ItemAdapter extends BaseAdapter{
		private Pair<String,String>[] items;
		private LayoutInflater inflater;
		
		public ItemAdapter(Context context,Pair<String,String>[] items){
			this.items = items;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return items.length;
		}
		
		@Override
		public Object getItem(int position) {
			return items[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(ViewIds.multiSelectionItem, null);

				holder = new ItemHolder();
				holder.titleView = convertView.findViewById(IdRes.itemTitle);
				holder.valueView = convertView.findViewById(IdRes.itemValue);
				holder.checkBox = convertView.findViewById(IdRes.itemCheckBox);
				// Checkbox state is seeded from `selected` only when a row is first inflated.
				holder.checkBox.setChecked(selected[position]);
				convertView.setTag(holder);
			}
			else
				holder = (ItemHolder)convertView.getTag();
			
			if (title.equals(getResources().getString(StringRes.survey10))
					|| title.equals(getResources().getString(StringRes.survey9))
					|| title.equals(getResources().getString(StringRes.survey8))
			) {
				String value =  items[position].first;
				value = value.indexOf(".") < 0 ? value : value.replaceAll("0*$", "").replaceAll("\\.$", "");
				holder.titleView.setText(value + "\"");
			}
			else
				holder.titleView.setText(items[position].first);
			holder.valueView.setText(items[position].second);
			
			// The listener is reset on each bind so a recycled row writes to its current position.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					selected[position] = isChecked;

					adapter.clear();
					adapter.add(buildSelectedText());
				}
			});
			
			final ItemHolder clickHolder = holder; 
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap anywhere on the row toggles the checkbox, which fires the
					// checked-change listener above.
					clickHolder.checkBox.performClick();
				}
			});
			
			return convertView;
		}
		
		class ItemHolder{
			TextView titleView,valueView;
			CheckBox checkBox;
		}
	}
}
