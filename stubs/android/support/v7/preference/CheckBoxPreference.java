/*
 * Stand-in for the support library's preference-v7 CheckBoxPreference, which Maven Central does
 * not serve: a title and a checked state, bound into a row's android.R.id.title and
 * android.R.id.checkbox views.
 */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

public class CheckBoxPreference
{
    private CharSequence title;
    private boolean checked;

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        // The title and the checked state are set in code
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CheckBoxPreference(Context context)
    {
        this(context, null);
    }

    public void setTitle(CharSequence title)
    {
        this.title = title;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleView != null)
        {
            titleView.setText(title);
        }
        Checkable checkbox = (Checkable) holder.findViewById(android.R.id.checkbox);
        if (checkbox != null)
        {
            checkbox.setChecked(checked);
        }
    }
}
