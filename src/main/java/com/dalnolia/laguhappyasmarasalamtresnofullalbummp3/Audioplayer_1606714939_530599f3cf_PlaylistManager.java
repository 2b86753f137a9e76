/*
 * Runs playlist loading, expansion and saving as background work handled one intent at a time, and
 * reports each outcome through local broadcasts. onHandleIntent branches on the action. Load reads
 * a stored playlist and checks its age. Expand builds a fuller playlist from the shared current
 * playlist plus four string-array resources. Save writes the current playlist to a file. Each
 * stage goes through setStatus, which keeps the status in a field and in shared preferences so the
 * static helpers can query it from other components. Cancellation arrives through onStartCommand,
 * which sets a flag and marks the active store or builder as cancelled so the handler can see it.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1606714939_530599f3cf_PlaylistManager extends IntentService {
	
	private static final String PREFIX = "com.exampledev.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714939_530599f3cf.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.exampledev.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.";	
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String PREFS_NAME = "com.exampledev.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714939_530599f3cf.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * Static, so it is shared by every caller of getCurrentPlaylist and setCurrentPlaylist. It is
	 * replaced just before each loaded or expanded broadcast, and both expand and save read it as
	 * their input.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These four fields are volatile because onStartCommand and onDestroy run on the main thread
	 * while onHandleIntent runs on the IntentService worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistBuilder builder = null;
	private volatile Playlist.PlaylistStore store = null;
	private volatile boolean cancelled = false;
	/**
	 * Set in onCreate, so every send method relies on onCreate having run first.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	public Audioplayer_1606714939_530599f3cf_PlaylistManager() {
		super("Audioplayer_1606714939_530599f3cf_PlaylistManager");
	}
	
	/**
	 * Puts a max age of 0 into the intent, which makes loadPlaylist accept a stored playlist of
	 * any age instead of the 24 hour default used when the extra is absent.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1606714939_530599f3cf_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
	
	/**
	 * Returns null when the file is missing, stale, failed, cancelled or unreadable. Each of those
	 * cases except failed or cancelled also records a status. For example, with maxAge 3600000 and
	 * a file saved two hours ago, age is 7200000, which is more than maxAge, so the status is
	 * STALE and null is returned. A timestamp in the future gives a negative age, which is
	 * rejected unless maxAge is 0 or less.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		store = new Playlist.PlaylistStore();
		if(store != null) {
			try {
				// The time is taken before load, so age is measured from the start of loading.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if(!store.isCancelled() && !store.isFailed()) {
					long timestamp = store.timestamp;
					long age = now - timestamp;
					// a max age of zero or less accepts a playlist of any age
					if(maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = store.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when nothing has been written yet. Because the value comes from preferences,
	 * it can be read without a running service.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN; 
		SharedPreferences sp = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(sp != null && sp.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf(sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	public static String getActionPrefix() {
		return PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename counts as an error, just like an IOException.
	 * Both paths end in ERROR_SAVING and an error broadcast. Success records SAVED and then sends
	 * the saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {		
		boolean wasError = false;
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);			
			store = new Playlist.PlaylistStore(playlist);
			if(store!=null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);					
					sendPlaylistSavedBroadcast(filename);
				} catch (IOException e) {
					wasError = true;
					e.printStackTrace();
				}				
			}
		} else {
			wasError = true;
		}
		if(wasError) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(STATUS_KEY, status);
	}
	
	private void sendPlaylistSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void writeStatus(String status_tag, PlaylistStatus status_value) {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(sp!=null) {
			SharedPreferences.Editor ed = sp.edit();
			if(ed!=null) {
				ed.putString(status_tag, status_value.name());
				// commit writes synchronously, so the stored status is up to date before any
				// broadcast that follows it.
				ed.commit();
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While a save is in progress, its store is left alone. A store from any other stage is
		// marked cancelled if it is pending or running. The builder is cancelled whatever the
		// status is.
		if(status != PlaylistStatus.SAVING) {
			if(store != null && (store.isPending() || store.isRunning())) {
				store.state = Playlist.PlaylistStore.State.CANCELLED;
			}
		}
		if(builder != null && (builder.isRunning() || builder.isPending())) {
			builder.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				final String filename;
				final long maxAgeMillis;
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// The fallback is 24*60*60*1000 = 86400000 ms, and it applies only when the extra
				// is missing.
				maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
				if(filename!=null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a cancel reported by the flag,
					// the store or the builder field overrides a playlist that did load.
					if(cancelled || (store != null && store.isCancelled()) || (builder != null && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else if (playlist == null) {
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
					} else {
						sendPlaylistLoadedBroadcast(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {				
				Playlist expanded = null;
				Playlist source = null;
				final String playlist_id;
				final int files_res_id;
				final int titles_res_id;
				final int description_res_id;
				final int track_types_res_id;
				final String filename;
				final boolean saveAfterExpanding;
				Resources resources = null;
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion needs a playlist that was already loaded or set. Without one, the
				// error broadcast carries neither a filename nor a playlist id.
				source = currentPlaylist;
				if(source != null) {
					playlist_id = source.id;
					// Missing resource-id extras default to 0.
					files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					description_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving after expansion. A null filename passes
					// this check, but savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, source.id);
					} else if(source != null && (resources = this.getResources())!=null) {
						this.builder = new Playlist.PlaylistBuilder(source.id, source.name);
						if(builder!=null) {						
							String[] files = resources.getStringArray(files_res_id);
							String[] titles = resources.getStringArray(titles_res_id);
							String[] descriptions = resources.getStringArray(description_res_id);
							String[] track_types = resources.getStringArray(track_types_res_id);
							builder.description = source.description;
							builder.author = source.author;
							builder.category = source.category;
							builder.artworkUrl = source.artworkUrl;
							// The four arrays are passed in the order files, titles, descriptions,
							// track types. The metadata is copied from the source before build.
							expanded = builder.addTracks(files, titles, descriptions, track_types).build();
						}
					}
					// A cancelled builder takes precedence over a built result, so nothing is
					// announced or saved.
					if(builder!=null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlist_id);
					} else if(expanded!=null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expanded);
						sendPlaylistExpandedBroadcast(expanded);
						// Saving runs only after the expanded broadcast, so listeners see EXPANDED
						// before SAVING.
						if(saveAfterExpanding) {
							savePlaylist(expanded, filename);
						}					
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlist_id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				final String filename;
				// SAVING is recorded before the filename is checked. savePlaylist then records it
				// again or replaces it with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(store != null) {
					store.state = Playlist.PlaylistStore.State.CANCELLED;
				}
				if(builder != null) {
					builder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * The current playlist is replaced before sending, so a receiver that calls getCurrentPlaylist
	 * sees the new playlist.
	 */
	private void sendPlaylistLoadedBroadcast(Playlist playlist, String filename) {
		if(playlist != null ) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void sendPlaylistExpandedBroadcast(Playlist playlist) {
		if(playlist != null ) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	/**
	 * The status is always included. The filename and playlist id are added only when they are
	 * non-null.
	 */
	private void sendErrorBroadcast(String filename, String playlist_id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if(filename!=null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlist_id!=null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}		
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * These checks read the stored status, so they reflect the last value written, even if the
	 * service is no longer running.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}
