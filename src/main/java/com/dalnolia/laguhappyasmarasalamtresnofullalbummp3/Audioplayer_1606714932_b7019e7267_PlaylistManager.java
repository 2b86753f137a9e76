/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and the intent action picks the path. Each path records its progress through setStatus, which
 * keeps the status in memory and also writes it to shared preferences, so the static readStatus,
 * isLoading, isExpanding and isSaving can query it from other components. Results go out as local
 * broadcasts, and the last loaded or expanded playlist is kept in a static field that every
 * instance shares. A CANCEL intent is handled in onStartCommand before it is queued, and it flags
 * the store or builder so that the worker's later checks report a cancelled status.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1606714932_b7019e7267_PlaylistManager extends IntentService
{
   /**
    * Assigned in onCreate, which runs before any intent is handled, so every broadcast method can
    * rely on it.
    */
   private LocalBroadcastManager broadcastManager;
   /**
    * Kept in a field so that onStartCommand and onDestroy, which run on the main thread, can
    * cancel the build that the worker thread is running.
    */
   private volatile Playlist.PlaylistBuilder expander;
   /**
    * Static, so a playlist stored by one service instance is still there for a later instance's
    * EXPAND or SAVE request.
    */
   private static Playlist loadedPlaylist;
   /**
    * Replaced by each load and each save, and onStartCommand and onDestroy can mark it cancelled
    * from the main thread.
    */
   private volatile Playlist.PlaylistStore playlistStore;
   /**
    * In-memory copy of the persisted status, read when the error and PLAYLIST_NOT_LOADED
    * broadcasts fill their STATUS extra.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Set only by onStartCommand on the main thread and read by the worker, which is why the field
    * is volatile.
    */
   private volatile boolean cancelled;
   
   public Audioplayer_1606714932_b7019e7267_PlaylistManager() {
      // Name given to the worker thread.
      super("Audioplayer_1606714932_b7019e7267_PlaylistManager");
   }
   
   /**
    * Sets a max age of 0, so loadPlaylist skips its age check and accepts a file of any age.
    * Without the extra, onHandleIntent would default to one day.
    */
   static Intent createLoadIntent(final Context context, final String filename) {
      final Intent intent = new Intent("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.action.LOAD", null, context, Audioplayer_1606714932_b7019e7267_PlaylistManager.class);
      intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILENAME", filename);
      intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
      return intent;
   }
   
   /**
    * Returns null when the file is stale, missing or unreadable, and records a status that says
    * which. When the store itself reports that it was cancelled or failed, it also returns null
    * but leaves the status as it was (LOADING). Example: with maxAge 86,400,000 (one day) and a
    * file stamped 90,000,000 ms ago, age exceeds maxAge and the result is STALE.
    */
   private Playlist loadPlaylist(final String filename, final long maxAge) {
      this.playlistStore = new Playlist.PlaylistStore();
      Playlist playlist = null;
      if (this.playlistStore != null) {
       PlaylistStatus status;
          try {
              // Taken before the read, so the time spent loading does not count toward the file's
              // age.
              final long now = System.currentTimeMillis();
              this.playlistStore.load(this, filename);
              if (!this.playlistStore.isCancelled() && !this.playlistStore.isFailed()) {
               final long timestamp = playlistStore.timestamp;
               final long age = now - timestamp;
               // A positive maxAge rejects files older than that or dated in the future
               if (maxAge > 0L) {
                   if (age < 0L || age > maxAge) {
                       setStatus(PlaylistStatus.STALE);
                       return playlist;
                   }
               }
               playlist = playlistStore.createPlaylist(this);
               status = PlaylistStatus.FRESH;
               setStatus(status);
               // AudioService is told about the playlist here, before onHandleIntent sends the
               // PLAYLIST_LOADED broadcast.
               AudioService.onPlaylistLoaded(playlist);
              }
              return playlist;
          } catch (FileNotFoundException e) {
              status = PlaylistStatus.NOT_FOUND;
          } catch (IOException e) {
            e.printStackTrace();
            status = PlaylistStatus.ERROR_LOADING;
          }
          // Reached only from the two catch blocks, which each set status first.
          setStatus(status);
      }
      return playlist;
   }
   
   /**
    * Reads the same preferences file that saveStatus writes to, and returns UNKNOWN until a status
    * has been stored. Stored values come from name(), so valueOf maps them back to constants.
    */
   static PlaylistStatus readStatus(final ContextWrapper cw) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      final SharedPreferences preferences = cw.getSharedPreferences("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager", Context.MODE_PRIVATE);
      if (preferences != null && preferences.contains("STATUS")) {
       status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
      return status;
   }
   
   public static String getActionPrefix() {
       return "com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.";
   }
   
   /**
    * Replaces the shared playlist that later EXPAND and SAVE requests work on.
    */
   static void setLoadedPlaylist(final Playlist playlist) {
       Audioplayer_1606714932_b7019e7267_PlaylistManager.loadedPlaylist = playlist;
   }
   
   /**
    * A null playlist or a null or empty filename goes straight to ERROR_SAVING and an error
    * broadcast. On success the status becomes SAVED before the PLAYLIST_SAVED broadcast. An
    * IOException falls through to the error path below.
    */
   private void savePlaylist(final Playlist playlist, final String filename) {
      if (playlist != null && filename != null && !"".equals(filename)) {
       setStatus(PlaylistStatus.SAVING);
       playlistStore = new Playlist.PlaylistStore(playlist);
       if (playlistStore == null) {
           return;
       }
       try {
           playlistStore.save(this, filename);
           setStatus(PlaylistStatus.SAVED);
           broadcastPlaylistSaved(filename);
           return;
       } catch (IOException e) {
           e.printStackTrace();
       }
      }
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
   }
   
   /**
    * The status is updated in memory first, so a broadcast sent right after this call carries the
    * new value.
    */
   private void setStatus(final PlaylistStatus playlistStatus) {
       status = playlistStatus;
       saveStatus("STATUS", playlistStatus);
   }
   
   private void broadcastPlaylistSaved(final String filename) {
      final Intent intent = new Intent();
      intent.setAction("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILENAME", filename);
      broadcastManager.sendBroadcast(intent);
   }
   
   /**
    * commit() writes synchronously, so readStatus in another component sees the new value as soon
    * as this returns. Blocking is acceptable here because callers run on the worker thread.
    */
   private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
      final SharedPreferences preferences = getSharedPreferences("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager", Context.MODE_PRIVATE);
      if (preferences != null) {
          final SharedPreferences.Editor editor = preferences.edit();
          if (editor != null) {
              editor.putString(key, playlistStatus.name());
              editor.commit();
          }
      }
   }
   
   /**
    * The STATUS extra is the current status, so callers must set the failure status before calling
    * this. The filename and id extras are added only when they are non-null.
    */
   private void broadcastError(final String filename, final String playlistId) {
      final Intent intent = new Intent();
      intent.setAction("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.ERROR");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.STATUS", status.name());
      if (filename != null) {
          intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILENAME", filename);
      }
      if (playlistId != null) {
          intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }
      broadcastManager.sendBroadcast(intent);
   }
   
   static Playlist getLoadedPlaylist() {
       return Audioplayer_1606714932_b7019e7267_PlaylistManager.loadedPlaylist;
   }
   
   static boolean isExpanding(final ContextWrapper contextWrapper) {
       return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
   }
   
   /**
    * EXPANDING also counts as loading.
    */
   static boolean isLoading(final ContextWrapper contextWrapper) {
       final PlaylistStatus readStatus = readStatus(contextWrapper);
       return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
   }
   
   /**
    * EXPANDING also counts as saving.
    */
   static boolean isSaving(final ContextWrapper contextWrapper) {
       final PlaylistStatus readStatus = readStatus(contextWrapper);
       return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
   }
   
   @Override
   public void onCreate() {
       super.onCreate();
       broadcastManager = LocalBroadcastManager.getInstance(this);
   }
   
   /**
    * A pending or running store is flagged cancelled unless the status is SAVING. Any build still
    * in progress is cancelled as well.
    */
   @Override
   public void onDestroy() {
      if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning())) {
       this.playlistStore.state = Playlist.PlaylistStore.State.CANCELLED;
      }
      if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
          this.expander.cancel();
      }
      super.onDestroy();
   }
   
   /**
    * Runs on the worker thread, handling one queued intent at a time.
    */
   @Override
   protected void onHandleIntent(final Intent intent) {
       if (intent != null) {
           final String action = intent.getAction();
           if ("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.action.LOAD".equals(action)) {
               // LOADING is recorded before the filename is checked, so observers see activity
               // even for a request that is rejected.
               this.setStatus(PlaylistStatus.LOADING);
               final String filename = intent.getStringExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILENAME");
               // Defaults to one day when the intent carries no max age.
               final long maxAge = intent.getLongExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
               if (filename == null || "".equals(filename)) {
                   this.setStatus(PlaylistStatus.ERROR_LOADING);
                   this.broadcastError(filename, null);
                   return;
               }
               final Playlist playlist = this.loadPlaylist(filename, maxAge);
               // Cancellation wins over a successful load: the playlist is dropped and the static
               // field is not changed.
               if (this.cancelled || (this.playlistStore != null && this.playlistStore.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                   this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                   this.broadcastError(filename, null);
                   return;
               }
               if (playlist != null) {
                   if (playlist != null) {
                       final Intent loadedIntent = new Intent();
                       loadedIntent.setAction("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.PLAYLIST_LOADED");
                       loadedIntent.addCategory("android.intent.category.DEFAULT");
                       // Stored before the broadcast, so receivers can fetch it through
                       // getLoadedPlaylist.
                       Audioplayer_1606714932_b7019e7267_PlaylistManager.loadedPlaylist = playlist;
                       loadedIntent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILENAME", filename);
                       loadedIntent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                       this.broadcastManager.sendBroadcast(loadedIntent);
                       return;
                   }
               }
               else {
                   // The STATUS extra explains the miss: STALE, NOT_FOUND or ERROR_LOADING, or
                   // still LOADING when the store quietly reported cancellation or failure.
                   final Intent notLoadedIntent = new Intent();
                   notLoadedIntent.setAction("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                   notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                   notLoadedIntent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.STATUS", this.status.name());
                   notLoadedIntent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILENAME", filename);
                   this.broadcastManager.sendBroadcast(notLoadedIntent);
               }
           }
           else {
               if ("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.action.EXPAND".equals(action)) {
                   this.setStatus(PlaylistStatus.EXPANDING);
                   // Expansion always starts from the last loaded or expanded playlist, not from
                   // anything in the intent.
                   final Playlist source = Audioplayer_1606714932_b7019e7267_PlaylistManager.loadedPlaylist;
                   if (source != null) {
                       Playlist playlist = null;
                       final String playlistId = source.id;
                       // The four array resource ids default to 0 when absent.
                       final int filesResId = intent.getIntExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILES_RES_ID", 0);
                       final int titlesResId = intent.getIntExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.TITLES_RES_ID", 0);
                       final int descriptionsResId = intent.getIntExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                       final int trackTypesResId = intent.getIntExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                       final String filename = intent.getStringExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILENAME");
                       // Saving happens only when the flag is true and the filename is not empty.
                       // A null filename passes this test, and savePlaylist then rejects it.
                       final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                       if (this.cancelled) {
                           this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                           this.broadcastError(null, source.id);
                       }
                       else if (source != null) {
                           final Resources resources = this.getResources();
                           if (resources != null) {
                               // The new playlist keeps the source's id and name, and the metadata
                               // copied below carries over author, artwork, description and
                               // category.
                               this.expander = new Playlist.PlaylistBuilder(source.id, source.name);
                               if (this.expander != null) {
                                   final String[] files = resources.getStringArray(filesResId);
                                   final String[] titles = resources.getStringArray(titlesResId);
                                   final String[] descriptions = resources.getStringArray(descriptionsResId);
                                   final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                   final Playlist.PlaylistBuilder playlistExpander = this.expander;
                                   playlistExpander.author = source.author;
                                   playlistExpander.artworkUrl = source.artworkUrl;
                                   playlistExpander.description = source.description;
                                   playlistExpander.category = source.category;
                                   // The files, titles, descriptions and track types arrays are
                                   // passed in that order.
                                   playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                               }
                           }
                       }
                       // Checked after the build, so a cancel that arrives during the build
                       // discards its result.
                       if (this.expander != null && this.expander.isCancelled()) {
                           this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                           this.broadcastError(null, playlistId);
                           return;
                       }
                       if (playlist != null) {
                           // Order of steps: record EXPANDED, notify AudioService, replace the
                           // shared playlist, broadcast, and then save if that was requested.
                           this.setStatus(PlaylistStatus.EXPANDED);
                           AudioService.onPlaylistExpanded(playlist);
                           if (playlist != null) {
                               final Intent expandedIntent = new Intent();
                               expandedIntent.setAction("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                               expandedIntent.addCategory("android.intent.category.DEFAULT");
                               Audioplayer_1606714932_b7019e7267_PlaylistManager.loadedPlaylist = playlist;
                               expandedIntent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                               this.broadcastManager.sendBroadcast(expandedIntent);
                           }
                           if (saveAfterExpanding) {
                               this.savePlaylist(playlist, filename);
                           }
                       }
                       else {
                           this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                           this.broadcastError(null, playlistId);
                       }
                       return;
                   }
                   // Reached when no playlist has been loaded yet, because there is nothing to
                   // expand.
                   this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                   this.broadcastError(null, null);
               }
               // Saves the shared playlist under the filename from the intent.
               if ("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.action.SAVE".equals(action)) {
                   this.setStatus(PlaylistStatus.SAVING);
                   this.savePlaylist(loadedPlaylist, intent.getStringExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILENAME"));
                   return;
               }
               // Nothing is left to do here because onStartCommand already applied the cancel.
               if ("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.action.CANCEL".equals(action)) {
                   return;
               }
           }
       }
   }
   
   // Cancel requests take effect here at once instead of waiting in the work queue
   @Override
   public int onStartCommand(final Intent intent, final int flags, final int startId) {
       // Runs on the main thread while the worker may be busy, so the flags set here are what the
       // worker sees at its next check.
       if (intent != null) {
           if ("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
               this.cancelled = true;
               if (this.playlistStore != null) {
                   this.playlistStore.state = Playlist.PlaylistStore.State.CANCELLED;
               }
               if (this.expander != null) {
                   this.expander.cancel();
               }
               this.stopSelf();
           }
       }
       // The CANCEL intent is still passed on and queued, so it later reaches onHandleIntent as a
       // no-op.
       return super.onStartCommand(intent, flags, startId);
   }
   
}
