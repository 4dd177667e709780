/*
 * Lists FlaggedName entries in the platform single-line layout, using each entry's toString as its
 * text. The entry's enabled flag decides both how the TextView looks and, through isEnabled,
 * whether the list treats the row as selectable.
 */
package jp.selmelor.slidelauncherpro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.data.FlaggedName;

public final class EnabledItemAdapter extends ArrayAdapter<FlaggedName> {

	private final Context context;

	private final int layoutId;

	public EnabledItemAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
		this.context = context;
		this.layoutId = android.R.layout.simple_list_item_1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates only when nothing is recycled; the row is found by the platform text1 id.
		if ( convertView == null ) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}

		final FlaggedName entry = getItem(position);
		final TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
		textView.setText(entry.toString());
		// Sets the view's enabled state, which newer platforms use to render disabled text.
		textView.setEnabled(entry.enabled);

		// Before Honeycomb the text colour is set by hand for enabled and disabled entries
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			if ( entry.enabled ) {
				textView.setTextColor(Color.BLACK);
			}
			else {
				textView.setTextColor(context.getResources().getColor(R.color.darkgray));
			}
		}

		return convertView;
	}



	@Override
	public boolean isEnabled(int position) {
		// Returning false here makes the list treat the row as disabled, so it cannot be selected
		// or clicked.
		return getItem(position).enabled;
	}





}
