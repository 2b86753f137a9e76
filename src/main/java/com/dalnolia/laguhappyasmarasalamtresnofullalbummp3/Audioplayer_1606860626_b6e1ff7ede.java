/*
 * Player screen for one playlist; its overrides give PlaylistPlayerActivity the asset path, the
 * four track arrays, and the playlist manager's class and state. The info fields hold what the
 * track-info dialog shows: showStreamInfo and the NoTrackInfo and TrackInfoListener classes fill
 * them, set infoReady and open the dialog, and fillTrackInfo copies them into its view. Stream
 * info comes in two steps: StreamListener saves an onStatus message in metadataError, and
 * showStreamInfo uses it only when the metadata comes back empty.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.view.View;
import android.widget.TextView;

public class Audioplayer_1606860626_b6e1ff7ede extends PlaylistPlayerActivity
{
	/**
	 * Volatile because the stream listener writes it and a Runnable posted to the main handler
	 * reads it; it is read once and then reset to null.
	 */
	volatile String metadataError;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoComment;
	String infoDescription;
	boolean infoReady;

	/**
	 * Shows the stream's info from its metadata.
	 */
	static void showStreamInfo(final Audioplayer_1606860626_b6e1ff7ede owner, final AudioItem item, final StreamMetadata metadata)
	{
		// Posted to the main handler so that the dialog calls and field writes run on the
		// handler's thread, whatever thread delivers the metadata.
		owner.mainHandler.post(new Runnable()
		{
			@Override
			public final void run()
			{
				owner.removeDialog(GETTING_TRACK_INFO_DIALOG);
				clearTrackInfoTask(owner);
				clearTrackInfoItem(owner);
				String newline = System.getProperty("line.separator");
				String songTitle = metadata.getSongTitle();
				// With a song title, the dialog title is the item title, a blank line, then the
				// song: item "Radio" and song "Tune" give "Radio", an empty line, "Tune". An empty
				// song title leaves just "Radio".
				owner.infoTitle = (songTitle.length() > 0) ? (item.title + newline + newline + songTitle) : (item.title);
				owner.infoArtist = "";
				owner.infoAlbum = "";
				owner.infoYear = "";
				// Compared by identity with the empty sentinel. Real metadata is described by
				// describeStream; otherwise the saved status message is shown, and a null message
				// hides the comment section.
				owner.infoComment = (metadata != StreamMetadata.empty()) ? (owner.describeStream(metadata)) : (owner.metadataError);
				// Cleared so that a later lookup does not show this message again.
				owner.metadataError = null;
				owner.infoDescription = item.description;
				resetTrackInfoScroll(owner);
				owner.infoReady = true;
				owner.showDialog(TRACK_INFO_DIALOG);
			}
		});
	}

	/** Forgets the running task. */
	static void clearTrackInfoTask(Audioplayer_1606860626_b6e1ff7ede owner)
	{
		owner.trackInfoTask = null;
	}

	/** Forgets the item being looked up. */
	static void clearTrackInfoItem(Audioplayer_1606860626_b6e1ff7ede owner)
	{
		owner.trackInfoItem = null;
	}

	/** Resets the info dialog's scroll. */
	static void resetTrackInfoScroll(Audioplayer_1606860626_b6e1ff7ede owner)
	{
		owner.trackInfoScrollY = 0;
	}

	@Override
	protected String getPlaylistPath()
	{
		// Also the asset folder of asset tracks; its first segment names the save file,
		// Audioplayer_1606860626_b6e1ff7ede_playlist.json.
		return "Audioplayer_1606860626_b6e1ff7ede/playlist_0";
	}

	@Override
	protected int[] getTrackArrays()
	{
		// The order matters: the activity reads index 0 as files, 1 as titles, 2 as descriptions
		// and 3 as types.
		return new int[] { R.array.Audioplayer_1606860626_b6e1ff7ede_track_files, R.array.Audioplayer_1606860626_b6e1ff7ede_track_titles,
			R.array.Audioplayer_1606860626_b6e1ff7ede_track_descriptions, R.array.Audioplayer_1606860626_b6e1ff7ede_track_types };
	}

	@Override
	protected Class<?> getManagerClass()
	{
		return Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.class;
	}

	@Override
	protected String getActionPrefix()
	{
		return Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.getPrefix();
	}

	@Override
	protected String getExtraPrefix()
	{
		return "com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.";
	}

	@Override
	protected Playlist getManagerPlaylist()
	{
		return Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setManagerPlaylist(Playlist playlist)
	{
		Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected boolean isManagerLoading()
	{
		return Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.isLoadingOrExpanding(this);
	}

	@Override
	protected boolean isManagerSaving()
	{
		return Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.isSavingOrExpanding(this);
	}

	@Override
	protected StreamMetadataFetcher.Listener createStreamListener(AudioItem item)
	{
		return new Audioplayer_1606860626_b6e1ff7ede_StreamListener(this, item);
	}

	@Override
	protected TrackInfoListener createTrackInfoListener(AudioItem item)
	{
		return new Audioplayer_1606860626_b6e1ff7ede_TrackInfoListener(this, item);
	}

	@Override
	protected Runnable createNoTrackInfo(AudioItem item)
	{
		return new Audioplayer_1606860626_b6e1ff7ede_NoTrackInfo(this, item);
	}

	@Override
	protected Runnable createTrackInfoFailed()
	{
		return new Audioplayer_1606860626_b6e1ff7ede_TrackInfoFailed(this);
	}

	@Override
	protected void fillTrackInfo(View view)
	{
		// Until a callback has filled the fields, the view is left as inflated.
		if (infoReady)
		{
			((TextView) view.findViewById(R.id.title_text)).setText(infoTitle);
			showSection(view, R.id.artist_heading, R.id.artist_line, R.id.artist_text, infoArtist);
			showSection(view, R.id.album_heading, R.id.album_line, R.id.album_text, infoAlbum);
			showSection(view, R.id.year_heading, R.id.year_line, R.id.year_text, infoYear);
			showSection(view, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, infoComment);
			showSection(view, R.id.description_heading, R.id.description_line, R.id.description_text, infoDescription);
		}
	}
}
