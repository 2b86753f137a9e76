/*
 * Fills in the hooks of PlaylistPlayerActivity for one player screen: its playlist path, its four
 * track resource arrays, its playlist manager, the manager's action prefix, a fixed extra prefix,
 * and its stream and track-info listeners. It also holds the track-info fields that showStreamInfo
 * fills on the main handler and that fillTrackInfo renders once trackInfoLoaded is set.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.view.View;
import android.widget.TextView;

public class Audioplayer_1606714939_530599f3cf extends PlaylistPlayerActivity
{
	/**
	 * Used as the info comment only when the stream's metadata is StreamMetadata.empty(), then
	 * cleared so it is shown once.
	 */
	volatile String streamMessage;
	String infoItemTitle;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoComment;
	String infoUrl;
	boolean trackInfoLoaded;

	/**
	 * Shows the stream's info from its metadata.
	 */
	static void showStreamInfo(final Audioplayer_1606714939_530599f3cf owner, final AudioItem item, final StreamMetadata metadata)
	{
		// Posted to owner.mainHandler, so the fields and dialogs are changed from that handler's
		// thread.
		owner.mainHandler.post(new Runnable()
		{
			@Override
			public final void run()
			{
				// The progress dialog is removed and the pending task and item are forgotten
				// before the new info is stored.
				owner.removeDialog(GETTING_TRACK_INFO_DIALOG);
				clearTrackInfoTask(owner);
				clearTrackInfoItem(owner);
				owner.infoItemTitle = item.title;
				owner.infoTitle = metadata.getSongTitle();
				// A stream has no artist or album here, so both are blank.
				owner.infoArtist = "";
				owner.infoAlbum = "";
				owner.infoComment = (metadata != StreamMetadata.empty()) ? (owner.describeStream(metadata)) : (owner.streamMessage);
				owner.streamMessage = null;
				owner.infoUrl = item.uri;
				resetTrackInfoScroll(owner);
				// Set before showDialog, since fillTrackInfo fills nothing until trackInfoLoaded
				// is true.
				owner.trackInfoLoaded = true;
				owner.showDialog(TRACK_INFO_DIALOG);
			}
		});
	}

	/** Forgets the running task. */
	static void clearTrackInfoTask(Audioplayer_1606714939_530599f3cf owner)
	{
		owner.trackInfoTask = null;
	}

	/** Forgets the item being looked up. */
	static void clearTrackInfoItem(Audioplayer_1606714939_530599f3cf owner)
	{
		owner.trackInfoItem = null;
	}

	/** Resets the info dialog's scroll. */
	static void resetTrackInfoScroll(Audioplayer_1606714939_530599f3cf owner)
	{
		owner.trackInfoScrollY = 0;
	}

	@Override
	protected String getPlaylistPath()
	{
		return "Audioplayer_1606714939_530599f3cf/playlist_0";
	}

	@Override
	protected int[] getTrackArrays()
	{
		return new int[] { R.array.Audioplayer_1606714939_530599f3cf_track_files, R.array.Audioplayer_1606714939_530599f3cf_track_titles,
			R.array.Audioplayer_1606714939_530599f3cf_track_descriptions, R.array.Audioplayer_1606714939_530599f3cf_track_types };
	}

	@Override
	protected Class<?> getManagerClass()
	{
		return Audioplayer_1606714939_530599f3cf_PlaylistManager.class;
	}

	@Override
	protected String getActionPrefix()
	{
		return Audioplayer_1606714939_530599f3cf_PlaylistManager.getActionPrefix();
	}

	@Override
	protected String getExtraPrefix()
	{
		return "com.exampledev.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.";
	}

	@Override
	protected Playlist getManagerPlaylist()
	{
		return Audioplayer_1606714939_530599f3cf_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setManagerPlaylist(Playlist playlist)
	{
		Audioplayer_1606714939_530599f3cf_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected boolean isManagerLoading()
	{
		// Expanding counts as loading here, and as saving in isManagerSaving.
		return Audioplayer_1606714939_530599f3cf_PlaylistManager.isLoadingOrExpanding(this);
	}

	@Override
	protected boolean isManagerSaving()
	{
		return Audioplayer_1606714939_530599f3cf_PlaylistManager.isSavingOrExpanding(this);
	}

	@Override
	protected StreamMetadataFetcher.Listener createStreamListener(AudioItem item)
	{
		// These factories bind a new object to this screen and, where one is given, to the item.
		return new Audioplayer_1606714939_530599f3cf_StreamListener(this, item);
	}

	@Override
	protected TrackInfoListener createTrackInfoListener(AudioItem item)
	{
		return new Audioplayer_1606714939_530599f3cf_TrackInfoListener(this, item);
	}

	@Override
	protected Runnable createNoTrackInfo(AudioItem item)
	{
		return new Audioplayer_1606714939_530599f3cf_NoTrackInfo(this, item);
	}

	@Override
	protected Runnable createTrackInfoFailed()
	{
		return new Audioplayer_1606714939_530599f3cf_TrackInfoFailed(this);
	}

	@Override
	protected void fillTrackInfo(View view)
	{
		if (trackInfoLoaded)
		{
			String newline = System.getProperty("line.separator");
			// Example: item title Track 1 with stream title Live Set shows Track 1, two line
			// breaks, then Live Set; an empty or null stream title shows Track 1 alone.
			boolean hasTitle = infoTitle != null && infoTitle.length() > 0;
			((TextView) view.findViewById(R.id.title_text)).setText(hasTitle ? (infoItemTitle + newline + newline + infoTitle) : (infoItemTitle));
			showSection(view, R.id.artist_heading, R.id.artist_line, R.id.artist_text, infoArtist);
			showSection(view, R.id.album_heading, R.id.album_line, R.id.album_text, infoAlbum);
			// Year is always given null, and the stream's URL goes under the description heading.
			showSection(view, R.id.year_heading, R.id.year_line, R.id.year_text, null);
			showSection(view, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, infoComment);
			showSection(view, R.id.description_heading, R.id.description_line, R.id.description_text, infoUrl);
		}
	}
}
