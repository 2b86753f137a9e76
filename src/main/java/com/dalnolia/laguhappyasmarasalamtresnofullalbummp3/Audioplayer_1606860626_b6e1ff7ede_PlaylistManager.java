/*
 * Runs playlist work on the service's background worker: each incoming intent's action selects
 * loading a playlist from a file, expanding the current playlist with tracks taken from
 * string-array resources, or saving the current playlist. Every step records a PlaylistStatus
 * twice, in the volatile status field and in private shared preferences, so other components can
 * poll progress through readStatus and the is...() helpers without binding to the service.
 * Outcomes go out as local broadcasts carrying the filename, playlist id or status name. The
 * static currentPlaylist is set by a successful load or expand and read by expand and save, so
 * those two need a prior load or setCurrentPlaylist call. A cancel intent is acted on in
 * onStartCommand, which flags the loader and expander that the worker is using.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * {@link IntentService} subclass for handling the playlist load, expand, save and cancel actions.
 */
public class Audioplayer_1606860626_b6e1ff7ede_PlaylistManager extends IntentService {
    /**
     * Shared prefix for every broadcast action below; each event appends its own suffix to it.
     */
    private static final String ALLEVENTS_BROADCAST__ACTION =
        "com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606860626_b6e1ff7ede.PlaylistManager.broadcast";

    public static final String ACTION_LOAD_PLAYLIST =
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606860626_b6e1ff7ede.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE_PLAYLIST =
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606860626_b6e1ff7ede.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND_PLAYLIST =
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606860626_b6e1ff7ede.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606860626_b6e1ff7ede.PlaylistManager.action.CANCEL";

    private static final String PREFS_NAME =
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606860626_b6e1ff7ede.PlaylistManager";
    private static final String PREF_KEY__STATUS = "STATUS";

    /**
     * Receivers must register these actions with LocalBroadcastManager, because broadcastManager
     * sends them only inside this app's process.
     */
    public static final String BROADCAST__PLAYLIST_LOADED = ALLEVENTS_BROADCAST__ACTION + ".PLAYLIST_LOADED";
    public static final String BROADCAST__PLAYLIST_NOT_LOADED = ALLEVENTS_BROADCAST__ACTION + ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST__PLAYLIST_SAVED = ALLEVENTS_BROADCAST__ACTION + ".PLAYLIST_SAVED";
    public static final String BROADCAST__PLAYLIST_EXPANDED = ALLEVENTS_BROADCAST__ACTION + ".PLAYLIST_EXPANDED";
    public static final String BROADCAST__ERROR = ALLEVENTS_BROADCAST__ACTION + ".ERROR";

    public static final String EXTRA_PARAM__FILENAME =
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PARAM__MAX_AGE_MILLISECS =
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PARAM__FILES_RES_ID = 
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_PARAM__TITLES_RES_ID = 
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_PARAM__DESCRIPTIONS_RES_ID = 
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_PARAM__TRACK_TYPES_RES_ID =
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PARAM__SAVE_AFTER_EXPANDING =
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PARAM__STATUS =
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PARAM__PLAYLIST_ID =
    		"com.dalnolia.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Used only when a load intent omits the max-age extra: 1000 * 60 * 60 * 24 = 86,400,000 ms,
     * which fits in int arithmetic before widening to long.
     */
    private static final long MAX_AGE_MILLISECS_DEFAULT = 1000 * 60 * 60 * 24; // 1 day

    /**
     * Static, so it outlives each service instance within the process; expand reads it as the
     * parent playlist and save writes it out.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written by onStartCommand on the main thread and read on the worker thread, hence volatile;
     * it is only ever set to true, and stopSelf follows.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on every load and save, so a cancel reaches the store that was used most recently.
     */
    private volatile Playlist.PlaylistStore loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * In-memory copy of the stored status; broadcastError and the not-loaded broadcast send its
     * name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    /**
     * Returns the preferences name plus a trailing dot, e.g. for building keys in the same
     * namespace.
     */
    public static String getPrefix() {
        return PREFS_NAME + ".";
    }

    public Audioplayer_1606860626_b6e1ff7ede_PlaylistManager() {
        super("Audioplayer_1606860626_b6e1ff7ede_PlaylistManager");
    }

    /**
     * Puts a max age of 0, which turns off the staleness check in loadPlaylist, so a readable file
     * is used however old it is; an intent without this extra gets the one-day default instead.
     */
    static Intent createLoadIntent(final Context context, final String file) {
        final Intent intentLoad =
            new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.class);
        intentLoad.putExtra(EXTRA_PARAM__FILENAME, file);
        intentLoad.putExtra(EXTRA_PARAM__MAX_AGE_MILLISECS, 0L);
        return intentLoad;
    }

    /**
     * Loads the playlist from file, if the file isn't stale.
     * @param filename the playlist filename
     * @param maxAgeMillis the maximum age of the file in milliseconds (zero or less means no limit)
     * @return a {@link Playlist}, or null if it couldn't be loaded
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistStore();
        if (this.loader != null) {
            try {
                // Taken before the load starts, so the file's age is measured from the moment
                // loading began.
                long now = System.currentTimeMillis();
                this.loader.load(this, filename);

                // On a cancelled or failed load the method returns null and leaves the status as
                // the caller set it (LOADING).
                if (!this.loader.isCancelled() && !this.loader.isFailed()) {
                    // Example: a timestamp two hours before now gives 7,200,000 ms, below a
                    // 86,400,000 ms limit, so the file is used; a timestamp later than now gives a
                    // negative age and counts as stale.
                    long fileAge = now - this.loader.timestamp;
                    boolean getFromFile = true;
                    if (maxAgeMillis > 0) {
                        if (fileAge < 0 || fileAge > maxAgeMillis) {
                            this.setStatus(PlaylistStatus.STALE);
                            getFromFile = false;
                        }
                    }
                    if (getFromFile) {
                        playlist = this.loader.createPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist here, before onHandleIntent stores
                        // it as current and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught ahead of IOException because FileNotFoundException is a subclass of it
                // and would otherwise be swallowed by the broader handler.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Saves the given playlist to file
     * @param playlist the playlist to save
     * @param filename the filename to save to
     */
    @SuppressWarnings("ConstantConditions")
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename skips the save and ends in ERROR_SAVING
        // below.
        if (playlist != null && filename != null && !"".equals(filename)) {

            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistStore(playlist);

            if (this.loader != null) {
                try {
                    this.loader.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastPlaylistSaved(filename);
                    // Returning here keeps a successful save from reaching the error path below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached for invalid arguments and for an IOException raised by save.
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * Every status change is mirrored into preferences so the static readers in other components
     * see it.
     */
    private void setStatus(PlaylistStatus s) {
        this.status = s;
        this.writeStatusPref(PREF_KEY__STATUS, s);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST__PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_PARAM__FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void writeStatusPref(final String name, final PlaylistStatus value) {
        final SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Stored as the enum constant's name so readStatus can turn it back with valueOf;
                // renaming a constant makes valueOf throw IllegalArgumentException on a previously
                // stored value.
                editor.putString(name, value.name());
                // commit writes synchronously, so the new status is on disk before the worker
                // moves to its next step.
                editor.commit();
            }
        }
    }

    /**
     * Always sends the current status name; the filename and playlist id are added only when they
     * are non-null, so receivers must cope with either extra missing.
     */
    private void broadcastError(final String filename, final String playlistUid) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST__ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_PARAM__STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_PARAM__FILENAME, filename);
        }

        if (playlistUid != null) {
            broadcastIntent.putExtra(EXTRA_PARAM__PLAYLIST_ID, playlistUid);
        }

        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.currentPlaylist;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet, e.g. before the first intent is handled.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (settings != null && settings.contains(PREF_KEY__STATUS)) {
            String name = settings.getString(PREF_KEY__STATUS, PlaylistStatus.UNKNOWN.name());
            retVal = PlaylistStatus.valueOf(name);
        }
        return retVal;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        // These helpers read preferences on each call, so they work from any context, even when no
        // service instance exists.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Lets a caller supply the playlist that a later expand or save intent will act on.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so it is ready before any onHandleIntent call sends a broadcast.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel the loader
        if (this.status != PlaylistStatus.SAVING && this.loader != null) {
            // Because of the outer check, a save in progress is left to finish on destroy; only a
            // pending or running load is marked cancelled.
            if (this.loader.isPending() || this.loader.isRunning()) {
                this.loader.state = Playlist.PlaylistStore.State.CANCELLED;
            }
        }

        // Cancel the expander
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles this IntentService's actions.
     * @param intent the intent that's asking for the action to be handled
     */
    @SuppressWarnings("ResourceType")
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // Set before any validation, so isLoadingOrExpanding reports true for the whole
                // load.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_PARAM__FILENAME);
                // An absent extra means the one-day default; zero or a negative value turns the
                // age check off.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_PARAM__MAX_AGE_MILLISECS,
                    MAX_AGE_MILLISECS_DEFAULT);

                if (filename == null || "".equals(filename)) {
                    // Invalid parameters
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                } else {
                    final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
                    // Checked after the load because onStartCommand can raise any of these three
                    // signals while the worker is busy loading.
                    boolean cancellationPending = (this.cancelled
                        || (this.loader != null && this.loader.isCancelled())
                        || (this.expander != null && this.expander.isCancelled()));
                    if (cancellationPending) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST__PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PARAM__FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PARAM__PLAYLIST_ID, playlist.id);
                            this.broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Status sent here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING
                        // when the store reported a failure.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST__PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_PARAM__STATUS, this.status.name());
                        broadcastIntent.putExtra(EXTRA_PARAM__FILENAME, filename);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                // The expansion always starts from the static current playlist; without one it
                // ends in ERROR_EXPANDING with neither a filename nor an id.
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist parentPlaylist = Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.currentPlaylist;

                if (parentPlaylist != null) {
                    final String parentPlaylistUid = parentPlaylist.id;
                    // All four ids must name string arrays: getStringArray throws
                    // Resources.NotFoundException for 0 or any id that is missing.
                    final int filesResId = intent.getIntExtra(EXTRA_PARAM__FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_PARAM__TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_PARAM__DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_PARAM__TRACK_TYPES_RES_ID, 0);
                    final String expandedPlaylistFilename = intent.getStringExtra(EXTRA_PARAM__FILENAME);
                    // An empty filename turns saving off; a null filename passes this check, and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding =
                        (!"".equals(expandedPlaylistFilename) &&
                        intent.getBooleanExtra(EXTRA_PARAM__SAVE_AFTER_EXPANDING, false));
                    Playlist expandedPlaylist = null;

                    // A cancel raised before expansion began skips building entirely.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, parentPlaylist.id);
                    } else if (parentPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // The builder takes the parent's id and name, and the lines below copy
                            // its description, artwork, category and options.
                            this.expander = new Playlist.PlaylistBuilder(parentPlaylist.id, parentPlaylist.name);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] contentTypes = resources.getStringArray(trackTypesResId);
                                this.expander.description = parentPlaylist.description;
                                this.expander.artworkUrl = parentPlaylist.artworkUrl;
                                this.expander.category = parentPlaylist.category;
                                this.expander.options = parentPlaylist.options;
                                expandedPlaylist = this.expander
                                    .addTracks(files, titles, descriptions, contentTypes)
                                    .build();
                            }
                        }
                    }

                    // A cancel can arrive through onStartCommand while addTracks or build is
                    // running, so it is checked again afterwards.
                    final boolean cancellationPending = (this.expander != null && this.expander.isCancelled());

                    if (cancellationPending) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, parentPlaylistUid);
                    } else if (expandedPlaylist != null) {
                        // Order: AudioService is told first, then the expanded playlist replaces
                        // the current one and is broadcast, then it is optionally saved, and the
                        // save's SAVED or ERROR_SAVING status overwrites EXPANDED.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST__PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PARAM__PLAYLIST_ID, expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpanding) {
                            this.savePlaylist(expandedPlaylist, expandedPlaylistFilename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, parentPlaylistUid);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // Saves whatever playlist is current; if none has been loaded or set, savePlaylist
                // reports ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_PARAM__FILENAME);
                this.savePlaylist(Audioplayer_1606860626_b6e1ff7ede_PlaylistManager.currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand()
            }
        }
    }

    /**
     * IntentService calls this on the main thread for every intent before queuing it, so cancel
     * takes effect at once instead of waiting behind the work it is meant to stop.
     */
    @Override 
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistStore.State.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // Stopping leads to onDestroy, which cancels any loader or expander that is still
                // pending or running.
                this.stopSelf();
            }
        }
        // The cancel intent is still queued by the superclass; onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
