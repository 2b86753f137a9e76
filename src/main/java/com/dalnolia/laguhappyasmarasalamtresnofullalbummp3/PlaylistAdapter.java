/*
 * Adapts a Playlist to a RecyclerView: the row count and each row's AudioItem come from the
 * playlist, and a title's weight follows the playlist's current index. Clicks and context-menu
 * requests on a row pass the row's adapter position to the two listeners given at construction.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a row per track of a playlist, the current one in bold.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackViewHolder>
{
    public interface ItemClickListener
    {
        void onTrackSelected(int position);
    }

    public interface ContextMenuListener
    {
        void buildContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final ItemClickListener clickListener;
    private final ContextMenuListener menuListener;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, ItemClickListener clickListener, ContextMenuListener menuListener,
                           Playlist playlist, int rowLayout)
    {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
        // Rebinds every row, so both the titles and the choice of bold title are redrawn.
        notifyDataSetChanged();
    }

    public Object getItem(int position)
    {
        return (playlist != null) ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount()
    {
        // A null playlist shows no rows, which also keeps onBindViewHolder from running without
        // one.
        return (playlist != null) ? playlist.getTrackCount() : 0;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The row layout must hold a TextView with the id android.R.id.text1, which the holder
        // looks up.
        return new TrackViewHolder(inflater.inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position)
    {
        AudioItem item = playlist.getItem(position);
        holder.titleView.setText(item.title);
        holder.titleView.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
    }

    class TrackViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener
    {
        final TextView titleView;

        TrackViewHolder(View row)
        {
            super(row);
            titleView = (TextView) row.findViewById(android.R.id.text1);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the data is changing,
            // and the listeners get that value as it is.
            clickListener.onTrackSelected(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
        {
            menuListener.buildContextMenu(menu, getAdapterPosition());
        }
    }
}
