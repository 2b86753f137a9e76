/*
 * Checkbox preference that, after the library binds its row, sets the title TextView to multi-line
 * so long titles wrap instead of being cut to one line.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A checkbox preference with multi-line titles.
 */

public class CustomCheckboxPreference extends CheckBoxPreference {

	/**
	 * Each constructor passes straight through to the matching superclass one, so XML inflation
	 * and style attributes behave as in CheckBoxPreference.
	 */
	public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomCheckboxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCheckboxPreference(Context context) {
		super(context);
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder viewHolder) {
		super.onBindViewHolder(viewHolder);
		// If the row layout has no android.R.id.title view, the lookup returns null and the title
		// is left as bound.
		TextView titleTextView = (TextView) viewHolder.findViewById(android.R.id.title);
		if(titleTextView != null) {
			titleTextView.setSingleLine(false);
		}
	}
}
