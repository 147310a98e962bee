/*
 * Adapter that shows each string of the public items list as a single text row, using the
 * platform's spinner layouts for the closed view and for the drop-down rows.
 */
package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter over a list of labels. Callers fill {@link #items} before setAdapter and read
 * the chosen label back through String.valueOf(getSelectedItem()).
 */
public class MoneyAdapter extends BaseAdapter {
	public final List<String> items = new ArrayList<String>();
	private final LayoutInflater inflater;

	public MoneyAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		// A recycled view is reused as is. The cast holds because both platform spinner layouts
		// inflate to a TextView, and positions must be below getCount because items is read
		// directly.
		TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
		row.setText(items.get(position));
		return row;
	}
}
