/*
 * Stand-in for the support library's preference-v7 PreferenceViewHolder, which Maven Central does
 * not serve: the holder of a preference's row View.
 */
package android.support.v7.preference;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PreferenceViewHolder extends RecyclerView.ViewHolder
{
    public PreferenceViewHolder(View itemView)
    {
        super(itemView);
    }

    public View findViewById(int id)
    {
        return itemView.findViewById(id);
    }
}
