/*
 * Base screen that shows one playlist and plays tapped tracks through AudioService; subclasses
 * give the resources, the manager class, the prefixes and the info callbacks. onCreate builds the
 * playlist in place, or, when a remote playlist entry exists, asks the manager to LOAD. The
 * receiver then takes the manager's playlist on LOADED or EXPANDED, or asks it to EXPAND on
 * NOT_LOADED. onStart binds to AudioService; onStop hands the playlist to the manager to SAVE and
 * unbinds. A track-info request shows a progress dialog whose onPrepareDialog starts a background
 * lookup, and the subclass runnables fill its fields and open the info dialog.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;

/**
 * A player screen that shows its own playlist through its own playlist manager, plays a tapped track
 * through AudioService and shows a track's info from its context menu.
 */
public abstract class PlaylistPlayerActivity extends AndromoActivity implements PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	/**
	 * Ids for showDialog and removeDialog; the subclass runnables use them to switch from the
	 * progress dialog to the info dialog.
	 */
	final static int TRACK_INFO_DIALOG = 2;
	final static int GETTING_TRACK_INFO_DIALOG = 3;
	/**
	 * Marks this class's context-menu items; each item's id carries the track's position.
	 */
	private final static int GROUP_TRACK_INFO_CONTEXT_2 = 6;
	/**
	 * One day, sent with the LOAD request under the MAX_AGE_MILLISECS extra.
	 */
	private final static long MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

	/**
	 * Null until built or loaded. It may be replaced by the manager's playlist or by the service's
	 * copy of the same playlist.
	 */
	protected Playlist playlist;
	/**
	 * The lookup in progress. It is cancelled on destroy or when the progress dialog is cancelled,
	 * and cleared by the result callbacks.
	 */
	protected TrackInfoTask trackInfoTask;
	protected AudioItem trackInfoItem;
	/**
	 * Applied after the info dialog is laid out; the subclasses reset it to 0 before each new
	 * result.
	 */
	protected int trackInfoScrollY;
	/**
	 * Made when the activity is constructed, so it posts to the main thread's looper.
	 */
	protected final Handler mainHandler = new Handler();
	private RecyclerView trackList;
	private View trackInfoView;
	/**
	 * Null until the service binds and again after a disconnect; taps are ignored while it is
	 * null.
	 */
	private AudioService audioService;
	/**
	 * Decides between the manager's load, expand and save path and building the playlist in place.
	 */
	private boolean playlistExpandable;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver playlistReceiver;

	/** The playlist's folder in the assets, which also names the playlist. */
	protected abstract String getPlaylistPath();

	/** The track arrays: files, titles, descriptions and types. */
	protected abstract int[] getTrackArrays();

	protected abstract Class<?> getManagerClass();

	/** The prefix of the manager's actions and broadcasts. */
	protected abstract String getActionPrefix();

	/** The prefix of the manager's extras. */
	protected abstract String getExtraPrefix();

	protected abstract Playlist getManagerPlaylist();

	protected abstract void setManagerPlaylist(Playlist playlist);

	protected abstract boolean isManagerLoading();

	protected abstract boolean isManagerSaving();

	protected abstract StreamMetadataFetcher.Listener createStreamListener(AudioItem item);

	protected abstract TrackInfoListener createTrackInfoListener(AudioItem item);

	/** Runs when an item has no info to read. */
	protected abstract Runnable createNoTrackInfo(AudioItem item);

	/** Runs when getting an item's info fails. */
	protected abstract Runnable createTrackInfoFailed();

	/** Fills the track-info dialog's view from the fields that the callbacks set. */
	protected abstract void fillTrackInfo(View view);

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		trackList = (RecyclerView) findViewById(R.id.recycler);
		trackList.setLayoutManager(new LinearLayoutManager(this));
		int[] arrays = getTrackArrays();
		// arrays[3] holds the types and arrays[0] the files.
		playlistExpandable = Playlist.isExpandable(this, arrays[3], arrays[0]);
		// If the manager is already loading or expanding, nothing is started; the playlist arrives
		// later through the broadcast receiver.
		if (!isManagerLoading())
		{
			if (playlistExpandable)
			{
				Intent intent = managerIntent("LOAD");
				// The request is sent together with the one-day max-age extra.
				intent.putExtra(getExtraPrefix() + "MAX_AGE_MILLISECS", MAX_AGE_MILLISECS);
				startService(intent);
			}
			else
			{
				// No remote playlist entry to fetch, so the playlist is built from the arrays
				// here.
				playlist = createBuilder().addTracks(this, arrays[0], arrays[1], arrays[2], arrays[3]).build();
				refreshTrackList();
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Intent startIntent = new Intent("com.example.laguhappyasmarasalamtresnofullalbummp3.audio.action.START", null, this, AudioService.class);
		// Bound on every start and unbound in onStop, so the two calls stay paired.
		bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter();
		for (String name : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED" })
		{
			// Each filter action is the prefix plus "broadcast." and the name, for example prefix
			// + "broadcast.PLAYLIST_LOADED".
			filter.addAction(getActionPrefix() + "broadcast." + name);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		playlistReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// No saved playlist to load, so the player asks for one to be built; the other two
				// actions adopt the manager's playlist if it has one.
				if (intent.getAction().endsWith(".PLAYLIST_NOT_LOADED"))
				{
					expandPlaylist();
				}
				else if (getManagerPlaylist() != null)
				{
					playlist = getManagerPlaylist();
					refreshTrackList();
				}
			}
		};
		broadcastManager.registerReceiver(playlistReceiver, filter);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Saves only playlists that went through the manager, and not while the manager is still
		// saving or expanding.
		if (playlistExpandable && playlist != null && !isManagerSaving())
		{
			setManagerPlaylist(playlist);
			startService(managerIntent("SAVE"));
		}
		unbindService(audioConnection);
		// The receiver is registered in onStart, so it is unregistered here.
		broadcastManager.unregisterReceiver(playlistReceiver);
	}

	@Override
	public void onDestroy()
	{
		// Cancelling with interrupt stops a lookup that would otherwise post dialogs after the
		// activity is gone.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		super.onDestroy();
	}

	private Playlist.PlaylistBuilder createBuilder()
	{
		// The id is left null, so the built playlist's id and folder come from path.
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.path = getPlaylistPath();
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.ownerClassName = getClass().getName();
		return builder;
	}

	private Intent managerIntent(String action)
	{
		Intent intent = new Intent(getActionPrefix() + "action." + action, null, this, getManagerClass());
		// Path "Audioplayer_1606860626_b6e1ff7ede/playlist_0" gives the file name
		// "Audioplayer_1606860626_b6e1ff7ede_playlist.json".
		intent.putExtra(getExtraPrefix() + "FILENAME", getPlaylistPath().split("/")[0] + "_playlist.json");
		return intent;
	}

	private void expandPlaylist()
	{
		// The manager first gets an empty playlist that carries this player's path, source and
		// owner. It is then asked to expand from the four array resources and to save afterwards.
		setManagerPlaylist(createBuilder().build());
		int[] arrays = getTrackArrays();
		Intent intent = managerIntent("EXPAND");
		intent.putExtra(getExtraPrefix() + "FILES_RES_ID", arrays[0]);
		intent.putExtra(getExtraPrefix() + "TITLES_RES_ID", arrays[1]);
		intent.putExtra(getExtraPrefix() + "DESCRIPTIONS_RES_ID", arrays[2]);
		intent.putExtra(getExtraPrefix() + "TRACK_TYPES_RES_ID", arrays[3]);
		intent.putExtra(getExtraPrefix() + "SAVE_AFTER_EXPANDING", true);
		startService(intent);
	}

	private void refreshTrackList()
	{
		// The adapter is made once; later refreshes only swap its playlist.
		if (trackList.getAdapter() == null)
		{
			trackList.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1606714932_b7019e7267));
		}
		else
		{
			((PlaylistAdapter) trackList.getAdapter()).setPlaylist(playlist);
		}
	}

	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName component, IBinder binder)
		{
			// The binder holds the service through a weak reference.
			audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
			// Matched by id: if the service already plays this playlist, the list shows the
			// service's copy with its current track.
			if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
			{
				// The service plays this playlist: show its copy, with its current track
				playlist = audioService.getPlaylist();
				refreshTrackList();
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName component)
		{
			audioService = null;
		}
	};

	@Override
	public final void onTrackSelected(int position)
	{
		// Taps are ignored until there is a playlist and a bound service.
		if (position >= 0 && playlist != null && audioService != null)
		{
			playlist.setCurrentIndex(position);
			// The playlist is handed to the service before the start intent, so the index sent
			// below refers to it.
			audioService.setPlaylist(playlist);
			audioService.errorCount = 0;
			audioService.setAutoResume(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
			startIntent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.TRACK_INDEX", position);
			startService(startIntent);
			// Redraws the rows so the new current track shows.
			trackList.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public final void buildContextMenu(ContextMenu menu, int position)
	{
		AudioItem audioItem = (playlist != null) ? playlist.getItem(position) : null;
		if (audioItem != null)
		{
			menu.setHeaderTitle(audioItem.title);
			// The item id is the position, so onContextItemSelected can find the track.
			menu.add(GROUP_TRACK_INFO_CONTEXT_2, position, 0, R.string.audio_context_menu_track_info);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Checks the item again because the playlist may have changed since the menu was built.
		if (item.getGroupId() == GROUP_TRACK_INFO_CONTEXT_2 && playlist != null && playlist.getItem(item.getItemId()) != null)
		{
			trackInfoItem = playlist.getItem(item.getItemId());
			// The lookup itself starts in onPrepareDialog, when this dialog is shown.
			showDialog(GETTING_TRACK_INFO_DIALOG);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		if (dialogId == TRACK_INFO_DIALOG)
		{
			// Kept so that onPrepareDialog can refill the same view each time the dialog is shown.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, null).create();
		}
		if (dialogId == GETTING_TRACK_INFO_DIALOG)
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public final void onCancel(DialogInterface dialogInterface)
				{
					// Cancelling the progress dialog stops the lookup and forgets the item, so a
					// late result finds nothing pending.
					if (trackInfoTask != null)
					{
						trackInfoTask.cancel(true);
						trackInfoTask = null;
					}
					trackInfoItem = null;
					removeDialog(GETTING_TRACK_INFO_DIALOG);
				}
			});
			return progressDialog;
		}
		return super.onCreateDialog(dialogId);
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		// Runs each time a managed dialog is shown, so the info is refilled and a new lookup
		// starts on every showing.
		super.onPrepareDialog(dialogId, dialog);
		if (dialogId == TRACK_INFO_DIALOG && trackInfoView != null)
		{
			fillTrackInfo(trackInfoView);
			final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			// Posted so that the scroll happens after the refilled view has been laid out.
			scrollView.post(new Runnable()
			{
				@Override
				public final void run()
				{
					scrollView.scrollTo(0, trackInfoScrollY);
				}
			});
		}
		else if (dialogId == GETTING_TRACK_INFO_DIALOG)
		{
			startTrackInfoTask(trackInfoItem);
		}
	}

	/**
	 * Gets the item's info by its kind: a live stream's metadata, or the tags of a file or an asset.
	 */
	private void startTrackInfoTask(final AudioItem item)
	{
		// A null item has nothing to look up, so the progress dialog is closed right away.
		if (item == null)
		{
			removeDialog(GETTING_TRACK_INFO_DIALOG);
			return;
		}
		FileMetadataTask.OnFileMetadataListener listener = new FileMetadataTask.OnFileMetadataListener()
		{
			@Override
			public void onPreExecute()
			{
			}

			@Override
			public void onPostExecute(TrackInfo trackInfo)
			{
				// A null result counts as a failure; the task and item are cleared first because
				// the failure runnable does not clear them.
				if (trackInfo == null)
				{
					trackInfoTask = null;
					trackInfoItem = null;
					createTrackInfoFailed().run();
				}
				else if (trackInfo.title == null && trackInfo.artist == null && trackInfo.album == null && trackInfo.year == null)
				{
					createNoTrackInfo(item).run();
				}
				else
				{
					createTrackInfoListener(item).onTrackInfo(trackInfo);
				}
			}

			@Override
			public void onCancelled(TrackInfo trackInfo)
			{
			}
		};
		// The kinds are tried in this order: live stream, then asset, then web link; anything else
		// has no info to read.
		if (item.type.isLiveStream())
		{
			// Live streams report through the subclass's stream listener rather than the file
			// listener above.
			StreamMetadataTask task = new StreamMetadataTask(createStreamListener(item));
			trackInfoTask = task;
			task.execute(new String[] { item.uri });
		}
		else if (item.isAsset())
		{
			try
			{
				// With folder "Audioplayer_1606860626_b6e1ff7ede/playlist_0" and uri "a.mp3", this
				// opens "Audioplayer_1606860626_b6e1ff7ede/playlist_0/a.mp3".
				AssetFileDescriptor fd = getAssets().openFd(playlist.folder + "/" + item.uri);
				AssetMetadataTask task = new AssetMetadataTask(listener);
				trackInfoTask = task;
				task.execute(new AssetFileDescriptor[] { fd });
			}
			catch (IOException e)
			{
				trackInfoItem = null;
				// Posted rather than run, so the failure shows after onPrepareDialog returns.
				mainHandler.post(createTrackInfoFailed());
			}
		}
		else if (item.isWebLink())
		{
			FileMetadataTask task = new FileMetadataTask(listener);
			trackInfoTask = task;
			task.execute(new String[] { item.uri });
		}
		else
		{
			// Posted, so the progress dialog is fully shown before the no-info runnable removes
			// it.
			mainHandler.post(createNoTrackInfo(item));
		}
	}

	/**
	 * Describes a stream as its server's status page tells of it.
	 */
	protected String describeStream(StreamMetadata metadata)
	{
		String newline = System.getProperty("line.separator");
		// A non-zero status reads as online and zero as offline; the five lines are joined with
		// the platform line separator.
		return getString((metadata.status != 0) ? (R.string.metadata_status_online) : (R.string.metadata_status_offline)) + newline
			+ getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + newline
			+ getString(R.string.metadata_peak_listeners, metadata.peakListeners) + newline
			+ getString(R.string.metadata_max_listeners, metadata.maxListeners) + newline
			+ getString(R.string.metadata_bitrate, metadata.bitrate);
	}

	/**
	 * Shows a section of the track-info dialog when it has text, and hides it when not.
	 */
	protected static void showSection(View view, int headingId, int lineId, int textId, String text)
	{
		// Null or empty text hides the heading, the line and the text together; any other text
		// shows all three.
		int visibility = (text != null && text.length() > 0) ? (View.VISIBLE) : (View.GONE);
		view.findViewById(headingId).setVisibility(visibility);
		view.findViewById(lineId).setVisibility(visibility);
		TextView textView = (TextView) view.findViewById(textId);
		textView.setVisibility(visibility);
		textView.setText(text);
	}
}
