/*
 * Activity that shows a fixed list of audio tracks defined in resource arrays and mirrors the
 * bound audio service in a seek bar, time labels, play and pause buttons and the track list. The
 * playlist is either built straight from the resources in onCreate or, when it is expandable,
 * loaded and expanded by a separate playlist manager service that reports back through local
 * broadcasts handled by PlaylistManagerReceiver. Shuffle and repeat modes are stored in private
 * shared preferences and pushed both to the activity's playlist and to the service's copy. Context
 * menu actions set a track as a sound through a chain of permission steps, share it, show its
 * metadata in managed dialogs, or drive the cache service. Service binding and the three local
 * receivers are set up in onStart and torn down in onStop, so every handler may run with a null
 * service.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Implements the click listener for the player buttons and the adapter callbacks for a tapped row
 * and for building a row's context menu; most fields are declared further down, near the methods
 * that use them.
 */
public class Audioplayer_1606714932_b7019e7267 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	/**
	 * Holds -1 until onCreate resolves it through AppUtils; it is read only when share text falls
	 * back to naming the app.
	 */
	int appNameRes = -1;

	/**
	 * Maps a RingtoneManager type constant to the label used in toasts; any other value throws
	 * IllegalArgumentException. The 1, 2, 3 codes used by the permission steps are a separate
	 * numbering that requestSoundPermission and onRequestPermissionsResult translate before
	 * calling setAsSound.
	 */
	private String getSoundTypeName(int ringtoneType) 
	{
		int soundTypeNameRes;
		switch (ringtoneType) 
		{
			case RingtoneManager.TYPE_RINGTONE:
				soundTypeNameRes = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				soundTypeNameRes = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				soundTypeNameRes = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(soundTypeNameRes);
	}

	/**
	 * The sound request kept alive across permission dialogs, the system settings screen and the
	 * permission callback; -1 means nothing is pending, and every cancel, denial or completion
	 * path resets both fields.
	 */
	private int pendingRingtoneType = -1;
	private int pendingTrackIndex = -1;

	/**
	 * From API 23 writing system settings needs an explicit grant that Settings.System.canWrite
	 * reports; on older versions it is always allowed, so the settings step is skipped.
	 */
	private boolean canWriteSettings() 
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Second step of setting a sound. It records the request, then either asks for storage
	 * permission, through a rationale dialog when the platform says one should be shown, or, if
	 * storage is already granted, maps the code to a sound type and calls setAsSound. The request
	 * code passed to requestPermissions is the 1 to 3 type code, which is how
	 * onRequestPermissionsResult later knows which sound to set.
	 */
	private void requestSoundPermission(int ringtoneType, int trackIndex) 
	{
		pendingRingtoneType = ringtoneType;
		pendingTrackIndex = trackIndex;		
		
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)	
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
			{
				// The positive button continues to the system permission request; the negative
				// button, any other button and cancelling all drop the pending request.
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialogInterface, int which) 
					{
						switch (which) 
						{
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRingtoneType = -1;
								pendingTrackIndex = -1;
								break;
							case DialogInterface.BUTTON_POSITIVE:
								// Reads the field rather than the parameter because the listener
								// runs after this method has returned.
								ActivityCompat.requestPermissions(Audioplayer_1606714932_b7019e7267.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
								break;
							default:
								pendingRingtoneType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialogInterface)
					{
						pendingRingtoneType = -1;
						pendingTrackIndex = -1;
					}
				});
			} 
			else 
			{
				// Request code equals the type code 1, 2 or 3, matching the cases in
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
			}
		} 
		else 
		{
			// Example: code 2 becomes TYPE_NOTIFICATION. A code outside 1 to 3 sets nothing, but
			// the pending request is still cleared.
			switch (ringtoneType) 
			{
				case 1:
					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingRingtoneType = -1;
			pendingTrackIndex = -1;
		}
	}	
	
	/**
	 * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; a missing
	 * manager counts as having phone service. Used to hide and refuse the ringtone option.
	 */
	private boolean hasPhoneService()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}	

	/**
	 * Check if the external storage directory is available.
	 * 
	 * @return True if external storage is mounted
	 */
	private static boolean isExternalStorageMounted() 
	{
		String state = Environment.getExternalStorageState();
		return (Environment.MEDIA_MOUNTED.equals(state));
	}	

	/**
	 * Runs a chain of checks, each failure ending in a long toast: storage must be mounted, a
	 * playlist must exist, the index must be valid, the item must not be a live stream, and a
	 * ringtone needs phone service. Only then is SetRingtoneService started with the item, the
	 * playlist folder and the sound type; its outcome comes back as a broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setAsSound(int trackIndex, int soundType) 
	{
		if (isExternalStorageMounted()) 
		{
			if (playlist != null) 
			{
				// isValidIndex guards against an index that was recorded before the playlist
				// changed, for example while a permission dialog was open.
				AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (audioItem != null) 
				{
					if (audioItem.type.isLiveStream()) 
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
						return;
					}
					// Notification and alarm sounds are allowed on any device; only the ringtone
					// requires phone service.
					if (hasPhoneService() || soundType != RingtoneManager.TYPE_RINGTONE ) 
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						// These extra keys must match the names SetRingtoneService reads.
						intent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					} 
					else
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} 
				else 
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} 
			else 
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} 
		else 
		{
			Toast.makeText(this,getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Formats a playback position as text.
     * @param timeInMillis The position in milliseconds.
     * @return The formatted position.
     */
    private static String getTimeText(int timeInMillis)
    {
        return TimeFormatter.format(timeInMillis);
    }
	
    /**
     * Texts shown by the track info dialog. showTrackInfo fills them, onPrepareDialog displays
     * them, and onSaveInstanceState with onCreate carry them across recreation so the dialog can
     * be shown again with the same content.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose metadata is being fetched; non-null while the progress dialog is pending. It
     * is saved as a parcelable, and onCreate treats its presence as restoring track info.
     */
    AudioItem trackInfoItem;
    /**
     * Compared by isNewHtml: a live stream whose uri equals this value gets empty stream metadata
     * instead of a fetch.
     */
    volatile String lastBadHtml;
    /**
     * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState, reapplied
     * in onPrepareDialog and reset to 0 for each new info.
     */
    int trackInfoScrollY;
    /**
     * True from showTrackInfo until the info dialog's OK button or cancel.
     */
    boolean showingTrackInfo;
	/**
	 * True when the playlist goes through the playlist manager; it decides between loading and
	 * direct building and whether onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * Request to play the first track once playlist and service are both ready; onCreate sets it
	 * false and both consumers reset it after use.
	 */
	private boolean needsAutoPlay;
	/**
	 * Set when a configuration-change instance is retained and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Refresh animation requested before the options menu existed; onCreateOptionsMenu starts it
	 * once the refresh item is found.
	 */
	private boolean startRefreshWhenMenuReady;
	/**
	 * Whether the refresh action stays in the options menu; true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	private Playlist playlist;
	/**
	 * Last text given to setTrackTitle; several handlers compare it with the no_track string to
	 * decide whether to overwrite the title.
	 */
	private String statusText;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra; -1 means none, and it is
	 * consumed once by refreshTrackList or onServiceConnected.
	 */
	private int autoPlayTrack = -1;

	/**
	 * One toast reused by showToast so quick mode changes replace its text instead of queueing
	 * several toasts.
	 */
	private Toast statusToast = null;
	/**
	 * Kept so saveScrollPosition and restoreScrollPosition can read and set the first visible row.
	 */
	protected LinearLayoutManager layoutManager;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when the menu drops
	 * it; the refresh animation is deferred while it is null.
	 */
	private MenuItem refreshMenuItem; 
	
	/**
	 * Creates the adapter on first call or hands the new playlist to the existing one, restores
	 * the saved scroll position, then handles autoplay. An explicit track index wins over
	 * needsAutoPlay, and playback starts only if the service is stopped, or paused on another
	 * playlist, so a paused session of this playlist is not restarted. Example: autoPlayTrack 3
	 * with the service paused on this same playlist plays nothing, yet autoPlayTrack is still
	 * cleared to -1.
	 */
	private void refreshTrackList() 
	{
		if (trackList != null) 
		{
			if (trackList.getAdapter() == null) 
			{
				trackList.setAdapter(new PlaylistAdapter(this, this,this, playlist, R.layout.audio_list_row_audioplayer_1606714932_b7019e7267));
			} 
			else 
			{
				PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
				if (adapter != null) 
				{
					adapter.setPlaylist(playlist);
				}
			}
			restoreScrollPosition();
			// Without a bound service the autoplay requests are left in place for
			// onServiceConnected to handle.
			if (playlist != null && audioService != null) 
			{
				if (autoPlayTrack >= 0) 
				{
					boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistLoaded)) 
					{
						playTrackAt(autoPlayTrack);
					}
					autoPlayTrack = -1;
				} 
				else if (needsAutoPlay) 
				{
					boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistLoaded)) 
					{
						playTrackAt(0);
					}
				} 
				else 
				{
					// Nothing was requested, so the method returns before the reset below, which
					// would only repeat the false value.
					return;
				}
				needsAutoPlay = false;
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle inState) 
	{
		super.onRestoreInstanceState(inState);
	}

	/**
	 * Named preference file shared by the shuffle and repeat settings; it is separate from
	 * getPreferences, which holds the scroll position.
	 */
	private SharedPreferences getPrefs() 
	{
		return getSharedPreferences("com.example.laguhappyasmarasalamtresnofullalbummp3.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Converts the stored enum name back with valueOf, defaulting to OFF when nothing is stored;
	 * the result is null only when getPrefs returns null.
	 */
	private Playlist.RepeatMode loadRepeatMode() 
	{
		Playlist.RepeatMode repeat = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) 
		{
			String repeatName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			repeat = Playlist.RepeatMode.valueOf(repeatName);
		}
		return repeat;
	}	
	
	private Playlist.ShuffleMode loadShuffleMode() 
	{
		Playlist.ShuffleMode shuffle = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) 
		{
			String shuffleName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			shuffle = Playlist.ShuffleMode.valueOf(shuffleName);
		}
		return shuffle;
	}
	
	/**
	 * Stored preference first; the playlist, then the service, then OFF are used only when
	 * loadRepeatMode returns null.
	 */
	private Playlist.RepeatMode getRepeatMode()
	{
		Playlist.RepeatMode repeatMode = loadRepeatMode();
		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.repeatMode;
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same order as getRepeatMode: stored preference, then playlist, then service, then
	 * SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = loadShuffleMode();
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Reads listIndex from the activity's own preferences, 0 when absent, and scrolls the list
	 * there.
	 */
	private void restoreScrollPosition()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(listIndex);
			}			
		}
	}
	
	/**
	 * Stores the first fully visible row, replacing NO_POSITION (nothing fully visible) with 0,
	 * plus the playlist's playback state name and current index. Nothing is written when
	 * layoutManager is null, and commit writes synchronously before the method returns.
	 */
	private void saveScrollPosition()
	{
		int listIndex = 0;
		if (layoutManager != null)
		{
			listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION)
			{
				listIndex = 0;
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", listIndex);
					if (playlist != null)
					{
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}	
	
	/**
	 * Request code 50 is the one used when opening the write-settings screen. The result code is
	 * ignored; the grant is read from canWriteSettings, and a granted, still pending request
	 * continues to the storage permission step while a refusal drops it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == 50) 
		{
			if (canWriteSettings()) 
			{
				if (pendingRingtoneType != -1 && pendingTrackIndex != -1) 
				{
					requestSoundPermission(pendingRingtoneType, pendingTrackIndex);
				}
			}
			else 
			{
				pendingRingtoneType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate; both sides must use
	 * the same constants.
	 */
	private static final String PREF_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String PREF_LAST_BAD_HTML = "LastBad7Html";
	private static final String PREF_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String PREF_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String PREF_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String PREF_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String PREF_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String PREF_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String PREF_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String PREF_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String PREF_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String PREF_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String PREF_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PREF_STATUS_TEXT = "StatusText";
	
	/**
	 * Steps in order: inflate the controls stub, wire the buttons, set up the list, restore saved
	 * state, read the autoplay extra, then either start or wait for the playlist manager, or build
	 * the playlist directly. Volume keys, the content ad, rotation and control colors are set
	 * last.
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1606714932_b7019e7267_activity_title);
		
		// The stub is replaced by the music_controls layout; with NO_ID as inflated id the
		// inflated root keeps the id its layout gives it.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);		
		if (stub != null) 
		{		
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate(); 
            if (inflated == null) 
			{	
                stub.setVisibility(View.GONE);
            }
		}
		
		// Play and pause are kept in fields because updatePlayButtons toggles them later; the
		// other buttons only need their click listener.
		if (playButton == null) 
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) 
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) 
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) 
		{
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) 
		{
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) 
		{
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null)
		{
			shuffleButton.setOnClickListener(this);
		}

		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null)
		{
			repeatButton.setOnClickListener(this);
		}
		
		trackList = (RecyclerView) findViewById(R.id.recycler);
		// Tells RecyclerView that adapter changes do not change its own size.
		trackList.setHasFixedSize(true);
		
		layoutManager = new LinearLayoutManager(this);
		trackList.setLayoutManager(layoutManager);
		
		if (appNameRes == -1)
		{
			appNameRes = AppUtils.getAppNameResId(this);
		}
		
		// Becomes true when the info dialog was showing or a metadata fetch was in progress; it
		// chooses the maximum age passed to loadPlaylist below.
		boolean restoringTrackInfo;
		if (savedInstanceState != null) 
		{
			restoringTrackInfo = savedInstanceState.getBoolean(PREF_SHOWING_TRACK_INFO);
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString(PREF_LAST_BAD_HTML);
			trackInfoItem = savedInstanceState.getParcelable(PREF_GETTING_TRACK_INFO);
			if (trackInfoItem != null)
			{
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(PREF_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(PREF_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(PREF_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(PREF_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(PREF_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(PREF_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(PREF_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(PREF_STATUS_TEXT);
			if (statusText != null)
			{
				// Puts the last status text back right away, before the service is bound.
				setTrackTitle(statusText);
			}
			startRefreshWhenMenuReady = savedInstanceState.getBoolean(PREF_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction =  savedInstanceState.getBoolean(PREF_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PREF_PLAYLIST_IS_EXPANDABLE);
		}
		else
		{
			restoringTrackInfo = false;
		}
		
		Intent intent = getIntent();
		if (intent != null)
		{
			// Defaults to -1 when the extra is absent; refreshTrackList or onServiceConnected
			// consumes it.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		needsAutoPlay = false;
		// When the manager is not already loading, expandability is computed from the track type
		// and file arrays. An expandable playlist is requested from the manager with a maximum age
		// of one day, or zero while track info is shown or being restored; the result arrives as a
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
		if (!Audioplayer_1606714932_b7019e7267_PlaylistManager.isLoading(this)) 
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1606714932_b7019e7267_track_types, R.array.Audioplayer_1606714932_b7019e7267_track_files);
			if (playlistExpandable) 
			{
				needRefreshAction = true;
				long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L;
				loadPlaylist(maxAge);
			} 
			else 
			{
				// A non-expandable playlist is built from four parallel resource arrays with the
				// saved shuffle and repeat modes, and the list is attached at once.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.path = "Audioplayer_1606714932_b7019e7267/playlist_0";
				builder = builder.addTracks(this,R.array.Audioplayer_1606714932_b7019e7267_track_files,R.array.Audioplayer_1606714932_b7019e7267_track_titles,R.array.Audioplayer_1606714932_b7019e7267_track_descriptions,R.array.Audioplayer_1606714932_b7019e7267_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = getRepeatMode();
				builder.ownerClassName = getClass().getName();
				playlist = builder.build();
				refreshTrackList();
			} 
		} 
		else 
		{
			// The manager is already loading, for example after recreation, so no second load is
			// started; a fresh start recomputes the flags while a restored instance keeps its
			// saved ones. The playlist itself arrives later through the manager's broadcast.
			if (savedInstanceState == null) 
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1606714932_b7019e7267_track_types, R.array.Audioplayer_1606714932_b7019e7267_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1606714932_b7019e7267_PlaylistManager.isExpanding(this)) 
			{
				startRefreshAnimation();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null){
			displayRotation = display.getRotation();
		}
		// -1 tells applyThemeColors to take the active color from the toolbar theme.
		applyThemeColors(-1);
	}	
	
	/**
	 * Builds the two managed dialogs. The info dialog keeps its inflated view in trackInfoView so
	 * onPrepareDialog can fill it each time; OK or cancel clears showingTrackInfo. The progress
	 * dialog is indeterminate, and cancelling it stops the running metadata task.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) 
	{
		Dialog dialog;
		switch (dialogId) 
		{
			case TRACK_INFO_DIALOG:
				{
					LayoutInflater inflater = LayoutInflater.from(this);
					trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(trackInfoView);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
					{
						@Override
						public final void onClick(DialogInterface dialogInterface, int i) 
						{
							showingTrackInfo = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() 
					{
						@Override
						public final void onCancel(DialogInterface dialogInterface) 
						{
							showingTrackInfo = false;
						}
					});	
					dialog = builder.create();
				}
				break;
			case GETTING_TRACK_INFO_DIALOG:
				{
					ProgressDialog progressDialog = new ProgressDialog(this);
					dialog = progressDialog;
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
					{
						@Override
						public final void onCancel(DialogInterface dialogInterface) 
						{
							if (trackInfoTask != null) 
							{
								trackInfoTask.cancel(true);
								trackInfoTask = null;
								trackInfoItem = null;
								// Removing the managed dialog makes the next showDialog create and
								// prepare it again, and preparing it is what starts a fetch.
								removeDialog(GETTING_TRACK_INFO_DIALOG);	
							}
						}
					});
				}
				break;
			default:
				dialog = super.onCreateDialog(dialogId);
				break;
		}
		return dialog;
	}	

	/** 
     * Receives the broadcasts of the playlist manager service.
     */
	public class PlaylistManagerReceiver extends BroadcastReceiver 
	{
        /**
         * Handles the playlist manager's results: a loaded or expanded playlist replaces the
         * current one, a missing one triggers expansion, and an expansion error stops the refresh
         * animation.
         */
        @Override
        public void onReceive(Context context, Intent intent) 
		{
            String action = intent.getAction();
            if ("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) 
			{
				// Computed before the playlist is replaced: true when the service is bound and has
				// no playlist or the same playlist as the current one. Example: a service playing
				// another activity's playlist gives false.
				boolean syncService = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Audioplayer_1606714932_b7019e7267_PlaylistManager.getLoadedPlaylist();
				if (loadedPlaylist != null) 
				{
					playlist = loadedPlaylist;
					// The saved modes override whatever the loaded playlist carried.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshTrackList();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					// The loaded playlist is saved back here; the expanded case does not save
					// because expandPlaylist already asks the manager to save after expanding.
					savePlaylist();
					if (syncService) 
					{
						audioService.setPlaylist(playlist);            				
						audioService.errorCount = 0;
					}
					refreshPlayerUi();
					// A paused session of this playlist starts the blinking current-time label.
					if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) 
					{
						if (blinker != null) 
						{
							blinker.start();
						}
					}
				}
            }			
			else if ("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) 
			{
                // No usable saved playlist, so it is rebuilt from the resources by expanding.
                expandPlaylist();
            }
			else if ("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) 
			{
				boolean syncService = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Audioplayer_1606714932_b7019e7267_PlaylistManager.getLoadedPlaylist();
				if (loadedPlaylist != null) 
				{
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshTrackList();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					if (syncService) 
					{
						audioService.setPlaylist(playlist);            				
						audioService.errorCount = 0;				
					}
				}
				// The animation stops whether or not an expanded playlist was returned.
				stopRefreshAnimation();
            }
			else if ("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) 
			{
				
            }
			else if ("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.ERROR".equals(action)) 
			{
                // The status arrives as an enum name; valueOf throws for a name PlaylistStatus
                // does not define, and only ERROR_EXPANDING has an effect.
                String statusString = intent.getStringExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.STATUS");
				if (statusString != null) 
				{
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) 
					{
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Non-null only between onStart and onStop.
	 */
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the
	 * service's current track selected when it plays the same playlist.
	 */
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Nothing happens without a bound service or a new playlist.
		if (audioService != null && newPlaylist != null) 
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) 
			{
				Playlist.beginSync();
				// When the service's playlist differs in content from the current one but is the
				// same playlist, its current track is carried over to the new playlist; a
				// different playlist ends the method with the service untouched.
				if (!servicePlaylist.contentEquals(playlist)) 
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) 
					{
						return;
					}
					// The stored index is trusted only if it still points at the item the service
					// is playing; otherwise that item is searched in the new playlist, first as an
					// item and then by uri. Example: service on an item now at index 6 gives the
					// new playlist current index 6.
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					if (currentTrackIndex == -1 
						|| !AudioItem.areSame(servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) 
					{
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) 
						{
							currentTrackIndex = newPlaylist.indexOf(currentTrack);
							if (currentTrackIndex == -1) 
							{
								currentTrackIndex = newPlaylist.indexOf(currentTrack.uri);
							}
						}
						else
						{
							currentTrackIndex = -1;
						}
					}
					// An index of -1 leaves the new playlist's current index as it was.
					if (newPlaylist.isValidIndex(currentTrackIndex)) 
					{
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// Copying the service state lets the list show the right playing or paused marks.
				newPlaylist.playbackState = audioService.getState();
			}
			// The service now holds the new playlist, and its error count restarts at zero.
			audioService.setPlaylist(newPlaylist);
			audioService.errorCount = 0;
		}
	}
	
	/**
	 * Start loading the playlist.
	 * @param maxAgeMillisecs The maximum age of a saved playlist in millisecs.
	 */
	private void loadPlaylist(long maxAgeMillisecs) 
	{
		// The file name must match the one used by savePlaylist and expandPlaylist so all three
		// refer to the same stored playlist.
		Intent intent = new Intent("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.action.LOAD", null, this,Audioplayer_1606714932_b7019e7267_PlaylistManager.class);
		intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILENAME", "Audioplayer_1606714932_b7019e7267_playlist.json");
		intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);		
	}	
	
	@Override 
	public void onDestroy() 
	{
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
        super.onDestroy();
	}	
	
	@Override 
	public void onPause() 
	{
		super.onPause();		
		saveScrollPosition();
		retainingInstance = false;
	}
	
	@Override 
	protected void onPrepareDialog(int dialogId, Dialog dialog) 
	{
		super.onPrepareDialog(dialogId, dialog);
		switch (dialogId) 
		{
			case TRACK_INFO_DIALOG:
				if (showingTrackInfo && trackInfoView != null) 
				{
					TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) 
					{
						titleView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? (trackInfoTitle) : (getString(R.string.track_has_no_title)));
					}
					
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) 
					{
						if (artistHeading != null) 
						{
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) 
						{
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistView != null) 
						{
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					} 
					else 
					{
						if (artistHeading != null) 
						{
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) 
						{
							artistLine.setVisibility(View.GONE);
						}
						if (artistView != null) 
						{
							artistView.setVisibility(View.GONE);
						}
					}
					
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) 
					{
						if (albumHeading != null) 
						{
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) 
						{
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumView != null) 
						{
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					} 
					else 
					{
						if (albumHeading != null) 
						{
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) 
						{
							albumLine.setVisibility(View.GONE);
						}
						if (albumView != null) 
						{
							albumView.setVisibility(View.GONE);
						}
					}
				
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) 
					{
						if (yearHeading != null) 
						{
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) 
						{
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearView != null) 
						{
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					} 
					else 
					{
						if (yearHeading != null) 
						{
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) 
						{
							yearLine.setVisibility(View.GONE);
						}
						if (yearView != null) 
						{
							yearView.setVisibility(View.GONE);
						}
					}
						
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) 
					{
						if (shoutcastHeading != null) 
						{
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) 
						{
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null) 
						{
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					} 
					else 
					{
						if (shoutcastHeading != null) 
						{
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) 
						{
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastView != null) 
						{
							shoutcastView.setVisibility(View.GONE);
						}
					}
					
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) 
					{
						if (descriptionHeading != null) 
						{
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) 
						{
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) 
						{
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) 
							{
								// Posting delays the scroll until the view has been laid out with
								// the new text, when the saved offset can be applied.
								scrollView.post(new Runnable() 
								{
									@Override
									public final void run() 
									{
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} 
					else 
					{
						if (descriptionHeading != null) 
						{
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) 
						{
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionView != null) 
						{
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
				break;
			// Live streams get a stream metadata task unless their uri equals lastBadHtml, which
			// shows empty metadata at once. Files use an asset task on an opened descriptor or a
			// file task on the uri. Both the finished and the cancelled callbacks call
			// showTrackInfo, so the progress dialog is replaced either way.
			case GETTING_TRACK_INFO_DIALOG:
				final AudioItem item = trackInfoItem;
				if (item != null) 
				{
					if (item.type.isLiveStream()) 
					{					
						if (isNewHtml(item.uri)) 
						{
							trackInfoItem = item;
							StreamMetadataTask task = new StreamMetadataTask(new StreamMetadataTask.OnStreamMetadataListener() 
							{
								@Override
								public void onPreExecute() 
								{
									
								}

								@Override
								public void onPostExecute(StreamInfo streamInfo, StreamMetadata metadata)
								{
									showTrackInfo(item, metadata, null);
								}

								@Override
								public void onCancelled(StreamInfo streamInfo, StreamMetadata metadata) 
								{
									showTrackInfo(item, metadata, null);
								}
							});
							trackInfoTask = task;
							task.execute(new String[] { item.uri });
						}
						else 
						{
							showTrackInfo(item, StreamMetadata.empty(), null);
						}
					} 
					else 
					{
						trackInfoItem = item;
						FileMetadataTask.OnFileMetadataListener listener = new FileMetadataTask.OnFileMetadataListener() 
						{
							@Override
							public void onPreExecute()
							{
								
							}

							@Override
							public void onPostExecute(TrackInfo metadata) 
							{
								showTrackInfo(item, StreamMetadata.empty(), metadata);
							}

							@Override
							public void onCancelled(TrackInfo metadata) 
							{
								showTrackInfo(item, StreamMetadata.empty(), metadata);
							}
						};
						if (item.isAsset()) 
						{						
							AssetMetadataTask task = new AssetMetadataTask(listener);
							trackInfoTask = task;
							try
							{
								String path = item.uri;
								String playlistPath = playlist.folder;
								// Example: folder "music" and uri "a.mp3" give "music/a.mp3"; a
								// null or empty folder leaves the uri as it is.
								if (playlistPath != null && !"".equals(playlistPath)) 
								{
									path = playlistPath + "/" + path;
								}	
								task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
							}
							catch (IOException e)
							{
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								final Handler handler = mainHandler;
								if (handler != null) 
								{
									handler.post(new Runnable() 
									{
										@Override
										public void run() 
										{
											removeDialog(GETTING_TRACK_INFO_DIALOG);
										}
									});
								}
							}
						} 
						else 
						{						
							FileMetadataTask task = new FileMetadataTask(listener);
							trackInfoTask = task;
							task.execute(new String[] { item.uri });
						}
					}
				} 
				else 
				{
					// With no item to fetch, the progress dialog is removed on a later pass of the
					// main loop.
					final Handler handler = mainHandler;
					if (handler != null) 
					{
						handler.post(new Runnable() 
						{
							@Override
							public void run() 
							{
								removeDialog(GETTING_TRACK_INFO_DIALOG);
							}
						});
					}
				}
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
 	
	@Override 
	public Object onRetainCustomNonConfigurationInstance() 
	{
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override 
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		if (trackInfoItem != null) 
		{
			outState.putParcelable(PREF_GETTING_TRACK_INFO, trackInfoItem);
		}
        outState.putString(PREF_LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(PREF_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) 
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) 
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(PREF_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
        outState.putString(PREF_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(PREF_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(PREF_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(PREF_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(PREF_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(PREF_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(PREF_START_PROGRESS_WHEN_ACTION_READY, startRefreshWhenMenuReady);
		outState.putBoolean(PREF_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PREF_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(PREF_STATUS_TEXT, statusText);
	}
	
	@Override 
    public void onStart() 
	{
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindingInProgress) 
		{
			bindingInProgress = true;
			Intent startIntent = new Intent("com.example.laguhappyasmarasalamtresnofullalbummp3.audio.action.START",null,this,AudioService.class);
			startIntent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.PLAYER_TYPE",0);
			bindService(startIntent,audioConnection,Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) 
		{
			IntentFilter filter = new IntentFilter("com.example.laguhappyasmarasalamtresnofullalbummp3.broadcast.STATE_CHANGED");
			filter.addAction("com.example.laguhappyasmarasalamtresnofullalbummp3.broadcast.NOW_PLAYING_TEXT_CHANGED");	
			filter.addAction("com.example.laguhappyasmarasalamtresnofullalbummp3.broadcast.POSITION_CHANGED");
			filter.addAction("com.example.laguhappyasmarasalamtresnofullalbummp3.broadcast.TRACK_CHANGED");
			filter.addAction("com.example.laguhappyasmarasalamtresnofullalbummp3.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) 
			{
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) 
		{
			IntentFilter filter = new IntentFilter("com.example.laguhappyasmarasalamtresnofullalbummp3.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.example.laguhappyasmarasalamtresnofullalbummp3.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) 
			{
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) 
		{
			IntentFilter filter = new IntentFilter("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) 
			{
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		refreshPlayerUi();
	}	
	
	@Override 
	public void onStop() 
	{
        super.onStop();		
		// Saves an expandable playlist unless the manager is already saving, then cancels the
		// cache task.
		if (playlistExpandable && !Audioplayer_1606714932_b7019e7267_PlaylistManager.isSaving(this)) 
		{
			savePlaylist();
		}
		if (cacheTask != null) 
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

        // Unbind from the service
        if (serviceBound || bindingInProgress) 
		{
            // Unbinding also when only the bind is in progress, because bindService was already
            // called with this connection.
            unbindService(audioConnection);
            serviceBound = false;
			bindingInProgress = false;
        }
		if (audioReceiver != null) 
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) 
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) 
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Dropping the cached views makes the setters look them up again; refreshPlayerUi also
		// treats a null title view as a reason to rewrite the title.
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
    }
	
	@Override
	public void onClick(View view) 
	{	
		if (view != null) 
		{
			int id = view.getId();
			if (id == R.id.play) 
			{	
				// The Play button was clicked
				if (audioService != null) 
				{
					audioService.setPlaylist(playlist);
					audioService.errorCount = 0;
					Intent startIntent = new Intent(audioService.getPlayAction(),null,this,audioService.getClass());
					startIntent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.TRACK_INDEX",playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.PLAYER_TYPE",0);
					startService(startIntent);
					getAudioEventName();
					getActivityTitleForAnalytics();
					AnalyticsTracker.trackEvent("Audio", "Play", "Audioplayer_1606714932_b7019e7267");
				}
			}	
			else if (id == R.id.pause) 
			{	
				// The Pause button was clicked
				if (audioService != null) 
				{
					Intent pauseIntent = new Intent(audioService.getPauseAction(),null,this,audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (id == R.id.stop) 
			{	// The Stop button was clicked
				if (audioService != null) 
				{
					Intent stopIntent = new Intent(audioService.getStopAction(),null,this,audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (id == R.id.prev) 
			{	
				// The Previous button was clicked
				if (isPlayingThisPlaylist()) 
				{
					Intent prevIntent = new Intent(audioService.getPreviousAction(),null,this,audioService.getClass());
					startService(prevIntent);
				} 
				else if (playlist != null) 
				{
					playlist.previous();
					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null) 
					{
						adapter.notifyDataSetChanged();
					}
				} 
				else 
				{
					Toast.makeText(Audioplayer_1606714932_b7019e7267.this, R.string.error_no_playlist,Toast.LENGTH_LONG).show();
				}
			} 
			else if (id == R.id.next) 
			{	
				// The Next button was clicked
				if (isPlayingThisPlaylist()) 
				{
					Intent nextIntent = new Intent(audioService.getNextAction(),null,this,audioService.getClass());
					startService(nextIntent);
				} 
				else if (playlist != null) 
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null) 
					{
						adapter.notifyDataSetChanged();
					}
				} 
				else 
				{
					Toast.makeText(Audioplayer_1606714932_b7019e7267.this, R.string.error_no_playlist,Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle) 
			{	
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) 
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));	
				} 
				else 
				{
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat) 
			{	// Repeat clicked
				Playlist.RepeatMode rm = getRepeatMode();
				switch (rm) 
				{
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;	
					default:
						break;
				}
			}
		}
	}
	
	private void startRefreshAnimation() 
	{
		if (refreshMenuItem != null) 
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startRefreshWhenMenuReady = false;
		}	
		else 
		{
			startRefreshWhenMenuReady = true;
		}
	}	
	
	private void stopRefreshAnimation() 
	{
		if (refreshMenuItem != null) 
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startRefreshWhenMenuReady = false;
	}
	
	@Override
	protected void onUserLeaveHint() 
	{
	}
	
	@Override 
	protected boolean isDetailActivity() 
	{
		return false;
	}
	
	@Override 
	protected boolean getHandleCustomWindowColor() 
	{
		return false;
	}
	
	@Override 
	protected String getActivityTitleForAnalytics() 
	{
		return getString(R.string.Audioplayer_1606714932_b7019e7267_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() 
	{
		return "Audio";
	}
	
	@Override 
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	public String[] getParentClassNamesArray() 
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.check(this, "material");
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}	
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			AdManager.onRestart();			
			PlaylistStatus status = Audioplayer_1606714932_b7019e7267_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
    @Override 
    protected void setContentView() 
	{
        setContentView(R.layout.audio_main);
    }
	
    @Override 
    protected void onToolbarSwatchReady(int color, int textColor) 
	{
		if (color != -1)
		{
			toolbarColor = color;
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null)
			{
				musicControls.setBackgroundColor(toolbarColor);
			}
		}			
		applyThemeColors(textColor);
	}
	
    @Override	
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) 
		{
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) 
			{
				Playlist.ShuffleMode sm = getShuffleMode();
				int itemId = (sm == Playlist.ShuffleMode.SEQUENTIAL)?(R.id.shuffle_mode_off):(R.id.shuffle_mode_on);
				MenuItem subItem = subMenu.findItem(itemId);
				if (subItem != null) 
				{
					subItem.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) 
		{
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) 
			{
				int itemId = R.id.repeat_mode_off;
				Playlist.RepeatMode rm = getRepeatMode();
				switch (rm) 
				{
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem subItem = subMenu.findItem(itemId);
				if (subItem != null) 
				{
					subItem.setChecked(true);
				}
			}
		}		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) 
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if (shareMenuItem != null) 
				{
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} 
		else 
		{
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) 
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startRefreshWhenMenuReady) 
			{
				startRefreshAnimation();
			}
		} 
		else 
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		Intent shareIntent = null;
		int itemId = item.getItemId();
		if (itemId != -1) 
		{
			switch (item.getGroupId()) 
			{
				// Sound actions first check the write-settings grant: if present they go straight
				// to the storage step, otherwise the settings screen is offered first. The codes
				// 1, 2 and 3 travel through both steps.
				case GROUP_SET_RINGTONE_CONTEXT:
					if (showRingtoneOption)
					{
						if (canWriteSettings())
						{
							requestSoundPermission(1, itemId);
						}
						else
						{
							requestWriteSettingsPermission(1, itemId);
						}
					}
					break;
				case GROUP_SET_NOTIFICATION_SOUND_CONTEXT:
					if (showNotificationOption)
					{
						if (canWriteSettings())
						{
							requestSoundPermission(2, itemId);
						}
						else
						{
							requestWriteSettingsPermission(2, itemId);
						}
					}
					break;
				case GROUP_SET_ALARM_SOUND_CONTEXT:
					if (showAlarmOption)
					{
						if (canWriteSettings())
						{
							requestSoundPermission(3, itemId);
						}
						else
						{
							requestWriteSettingsPermission(3, itemId);
						}
					}
					break;			
				// Share text comes from describeTrack, falling back to naming the app when the
				// track has neither title nor uri.
				case GROUP_SHARE_ITEM_CONTEXT:
					if (showShareOption)
					{
						if (playlist != null) 
						{
							AudioItem shareItem = playlist.getItem(itemId);
							if (shareItem != null) 
							{
								String shareText = describeTrack(shareItem); 
								if (shareText.length() == 0)
								{
									shareText = getString(R.string.listening_to, AppUtils.getAppName(this, appNameRes));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} 
							else 
							{
								Toast.makeText(Audioplayer_1606714932_b7019e7267.this, R.string.error_could_not_get_selected_item,Toast.LENGTH_LONG).show();
							}
						} 
						else 
						{
							Toast.makeText(Audioplayer_1606714932_b7019e7267.this, R.string.error_no_playlist,Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) 
						{
							startActivity(shareIntent);
						}
					}
					break;			
				// Only records the item and shows the progress dialog; onPrepareDialog starts the
				// fetch.
				case GROUP_TRACK_INFO_CONTEXT_2: 
					if (playlist != null) 
					{
						AudioItem infoItem = playlist.getItem(itemId);
						if (infoItem != null) 
						{
							trackInfoItem = infoItem;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					break;	
				// Downloads through an explicit intent to the cache service when no bound instance
				// is held, otherwise calls it directly; live streams and items that are not
				// cacheable are skipped.
				case GROUP_CACHE_ITEM_CONTEXT:
					if (playlist != null) 
					{
						AudioItem cacheItem = playlist.getItem(itemId);
						if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.type.isLiveStream()) 
						{
							if (cacheService == null) 
							{
								Intent downloadIntent = new Intent("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.action.DOWNLOAD",null,getApplicationContext(),AudioCacheService.class);
								downloadIntent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI", cacheItem.uri);
								downloadIntent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUTOPLAY", false);
								startService(downloadIntent);
							} 
							else 
							{
								cacheService.downloadTrack(cacheItem.uri);
							}
						}
					} 
					break;	
				// Builds a pending intent that makes the audio service play this track index,
				// carrying the playlist id, the manager's action prefix, the title and a nested
				// pending intent that reloads the saved playlist. It is handed to the cache
				// service as the autoplay action for the download. Each pending intent takes a new
				// code from RequestCodes.next so it is not matched to another one with equal
				// intent.
				case GROUP_PLAY_CACHE_ITEM_CONTEXT: 
					if (playlist != null) 
					{
						AudioItem cacheItem = playlist.getItem(itemId);
						if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.type.isLiveStream()) 
						{
                            int requestCode = RequestCodes.next();
                            Playlist cachePlaylist = playlist;
                            String cacheTitle = cacheItem.title;
                            Intent startIntent = new Intent("com.example.laguhappyasmarasalamtresnofullalbummp3.audio.action.PLAY", null, this, AudioService.class);
                            startIntent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.TRACK_INDEX", itemId);
                            startIntent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.PLAYER_TYPE", 0);
                            if (cachePlaylist != null) 
							{
                                startIntent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.PLAYLIST_ID", cachePlaylist.id);
                            }
                            startIntent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.PLAYLIST_MANAGER_PREFIX",Audioplayer_1606714932_b7019e7267_PlaylistManager.getActionPrefix());
                            if (cacheTitle != null && !cacheTitle.isEmpty()) 
							{
                                startIntent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.TITLE", cacheTitle);
                            }
							Intent loadIntent = Audioplayer_1606714932_b7019e7267_PlaylistManager.createLoadIntent(this, "Audioplayer_1606714932_b7019e7267_playlist.json");
                            startIntent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, startIntent, 0);
							if (pendingIntent != null) 
							{
								if (cacheService == null) 
								{
									Intent downloadIntent = new Intent("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.action.DOWNLOAD",null,getApplicationContext(),AudioCacheService.class);
									downloadIntent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI", cacheItem.uri);
									downloadIntent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.AUTOPLAY_INTENT", pendingIntent);
									startService(downloadIntent);
								} 
								else 
								{
									cacheService.download(cacheItem.uri, false, true, pendingIntent);
								}
								getAudioEventName();
								getActivityTitleForAnalytics();
								AnalyticsTracker.trackEvent("Audio", "Play", "Audioplayer_1606714932_b7019e7267");
							} 
							else 
							{
								Toast.makeText(Audioplayer_1606714932_b7019e7267.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					} 
					break;	
				// Cancelling a download needs a bound cache service; without one the item is
				// ignored.
				case GROUP_REMOVE_CACHE_ITEM_CONTEXT: 
					if (playlist != null && cacheService != null) 
					{
						AudioItem cacheItem = playlist.getItem(itemId);
						if (cacheItem != null) 
						{
							cacheService.cancelDownload(cacheItem.uri);
						}
					}
					break;	
				case GROUP_DELETE_CACHE_ITEM_CONTEXT:
					if (playlist != null) 
					{
						AudioItem cacheItem = playlist.getItem(itemId);
						if (cacheItem != null) 
						{
							if (cacheService == null) 
							{
								Intent deleteIntent = new Intent("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.AudioCache.action.DELETE",null,getApplicationContext(),AudioCacheService.class);
								deleteIntent.putExtra("com.sampledev.laguhappyasmarasalamtresnofullalbummp3.extra.FROM_URI", cacheItem.uri);
								startService(deleteIntent);
							} 
							else 
							{
								cacheService.deleteCache(cacheItem.uri);
							}
						}
					}
					break;	
				case GROUP_PLAY_ITEM_CONTEXT: 
				case GROUP_PLAY_ITEM_CONTEXT_2: 
					playTrackAt(itemId);
					getAudioEventName();
					getActivityTitleForAnalytics();
					AnalyticsTracker.trackEvent("Audio", "Play", "Audioplayer_1606714932_b7019e7267");
					break;	
				case GROUP_RESET_POSITION_ITEM_CONTEXT:
					// If the item is the service's current track, playback seeks to 0 with auto
					// resume off and any cached position is zeroed; otherwise only the cached
					// position is zeroed, which needs the cache service. The list redraws only
					// when something was reset.
					if (audioService != null && playlist != null) 
					{
						boolean positionReset = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) 
							&& playlist.isCurrentIndex(itemId)) 
						{
							audioService.errorCount = 0;
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (cacheService != null) 
							{
								cacheService.setPlaybackPosition(playlist.getTrackKey(itemId), 0);
							}
							positionReset = true;
						} 
						else if (cacheService != null) 
						{
							cacheService.setPlaybackPosition(playlist.getTrackKey(itemId), 0);
							positionReset = true;
						}
						if (positionReset)
						{
							RecyclerView.Adapter adapter = trackList.getAdapter();
							if (adapter != null) 
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case GROUP_PAUSE_CONTEXT:
					// Pause and stop apply only when the chosen row is the service's current track
					// of this playlist.
					if (audioService != null 
						&& playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) 
						&& playlist.isCurrentIndex(itemId))
					{
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}	
					break;
				case GROUP_STOP_CONTEXT:
					if (audioService != null 
						&& playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) 
						&& playlist.isCurrentIndex(itemId))
					{
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}	
					break;					
				default:
					return super.onContextItemSelected(item);
			}			
		} 
		else 
		{
			return super.onContextItemSelected(item);
		}
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		int itemId = item.getItemId();
		switch (itemId) 
		{
			case R.id.goto_current_track:
				handled = true;
				Toast.makeText(Audioplayer_1606714932_b7019e7267.this, R.string.no_current_track,Toast.LENGTH_LONG).show();
				break;				
			case R.id.repeat_mode_all:
				if (playlist != null) 
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) 
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) 
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.share:
				// Prefers the service's now-playing text, with the uri appended for web links;
				// example: "Song A" and a link give the listening_to text for "Song A", a space
				// and the uri. Without a prepared service the playlist's current item is
				// described, and an empty result falls back to naming the app.
				String shareText = "";
				if (audioService != null && audioService.isPrepared()) 
				{
					String nowPlaying = audioService.getNowPlayingText();
					if (nowPlaying != null 
						&& nowPlaying.length() > 0 
						&& !nowPlaying.equals(getString(R.string.no_track))) 
					{
						shareText = getString(R.string.listening_to, nowPlaying);
					}
					AudioItem currentAudioItem = audioService.getCurrentItem();
					if (currentAudioItem != null && currentAudioItem.isWebLink()) 
					{
						if (shareText.length() > 0) 
						{
							shareText = shareText + " ";
						}
						shareText = shareText + currentAudioItem.uri;
					}
				} 
				else if (playlist != null) 
				{
					int trackIndex = playlist.getCurrentIndex();
					if (trackIndex != -1) 
					{
						AudioItem shareItem = playlist.getCurrentItem();
						shareText = describeTrack(shareItem);
					}
				}
				if (shareText.length() == 0) 
				{
					shareText = getString(R.string.listening_to, AppUtils.getAppName(this, appNameRes));
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);
				handled = true;												
				break;
			case R.id.refresh:
				// Saves the scroll position first so refreshTrackList can return to the same row
				// after the expanded playlist arrives.
				saveScrollPosition();
				expandPlaylist();
				getAudioEventName();
				getActivityTitleForAnalytics();
				AnalyticsTracker.trackEvent("Audio", "Refresh", "Audioplayer_1606714932_b7019e7267");								
				handled = true;
				break;		
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;		
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.stop:
				if (audioService != null) 
				{
					Intent stopIntent = new Intent(audioService.getStopAction(),null,this,audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			default:
				break;
		}
		return (handled) ? (true) : (super.onOptionsItemSelected(item));		
	}

    @Override	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) 
	{
        switch (requestCode) 
		{
            case 1:
				if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) 
				{
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
                break;
            case 2:
				if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) 
				{
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
                break;
            case 3:
				if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) 
				{
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, results);
                break;
        }
		pendingRingtoneType = -1;
		pendingTrackIndex = -1;
    }

    private void showConfirmDialog(String msg, 
		DialogInterface.OnClickListener listener,
		DialogInterface.OnCancelListener cancelListener) 
	{
        // One listener serves both buttons and tells them apart by its which argument; the cancel
        // listener covers back and outside touches.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener);
        builder.create().show();
	}

    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) 
	{
		pendingRingtoneType = ringtoneType;
		pendingTrackIndex = trackIndex;		
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
		{
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) 
			{
                switch (which) 
				{
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
						startActivityForResult(intent, 50);
                        break;
                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener()
		{
            @Override
            public final void onCancel(DialogInterface dialogInterface) 
			{
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

	private static String getAudioEventName()
	{
		// Always returns "audio_event".
		return "Audio".toLowerCase() + "_event";
	}
	
	/**
	 * Ids passed to showDialog and removeDialog and switched on in onCreateDialog and
	 * onPrepareDialog.
	 */
	private final static int TRACK_INFO_DIALOG = 2;
	private final static int GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * Views looked up lazily by the setters and refresh methods; onStop clears the seek bar and
	 * title view so they are found again.
	 */
	private SeekBar seekBar;
	private TextView trackTitleView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	protected RecyclerView trackList;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * bindingInProgress is set when bindService is called and serviceBound when the connection
     * arrives; onStop clears both.
     */
    private boolean serviceBound = false;
	private boolean bindingInProgress = false;
    private PlayerType playerType = PlayerType.STREAM;
	private LocalBroadcastManager broadcastManager;
	private static boolean autoPlayAllowed = true;
	private View trackInfoView;
	/**
	 * The running metadata task, or null when none is running; cancelled from the progress dialog
	 * and in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	private AudioCacheService cacheService;
	private boolean cacheBound;
	private CacheHandle cacheHandle;
	private CacheStateTask cacheTask;
	/**
	 * On connect the service instance is taken from the binder, the controls are refreshed and a
	 * paused session of this playlist starts blinking. Then the playlists are reconciled: an empty
	 * service receives this playlist, and a service already holding the same playlist has its copy
	 * adopted so both sides share one object. Finally any autoplay request runs.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName component, IBinder binder) 
		{
			// We've bound to AudioService, cast the IBinder and get AudioService instance
			LocalBinder audioBinder = (LocalBinder) binder;
			audioService = (AudioService) audioBinder.serviceRef.get();
			serviceBound = true;
			refreshPlayerUi();
			if (audioService != null && isPlayingThisPlaylist()) 
			{
				if (audioService.getState() == AudioService.PlaybackState.Paused) 
				{
					if (blinker != null) 
					{
						blinker.start();
					}
				}
			}

            if (playlist != null && audioService != null) {
                Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist == null || svcPlaylist.getTrackCount() == 0) {
                    //The service doesn't have a playlist or the current playlist is empty.
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.isSamePlaylist(svcPlaylist)) {
                    //The service already has this playlist, so use the service's copy.
                    playlist = svcPlaylist;
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
                // Unlike refreshTrackList, autoplay here does not check whether the service is
                // already playing.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    needsAutoPlay = false;
                } else if (needsAutoPlay) {
                    playTrackAt(0);
                    needsAutoPlay = false;
                }
            }
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}	
		
		@Override
		public final void onServiceDisconnected(ComponentName component) 
		{
			serviceBound = false;
		}	
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName component, IBinder binder) 
		{
			LocalBinder cacheBinder = (LocalBinder) binder;
			cacheService = (AudioCacheService) cacheBinder.serviceRef.get();
			cacheBound = true;
			cacheService.startMerge("audio_cache.dat");
			cacheService.setCurrentCache("Audioplayer_1606714932_b7019e7267_cache.dat");
		}
		
		@Override
		public final void onServiceDisconnected(ComponentName component) 
		{
			cacheBound = false;
			cacheHandle = null;
		}
	};
	
    /**
     * Null until onServiceConnected and again after onDestroy; nearly every method checks it.
     */
    private AudioService audioService;
	
	public class SetRingtoneReceiver extends BroadcastReceiver 
	{
        /**
         * Registered in onStart for the service's ringtone-set and error actions.
         */
        @Override
        public void onReceive(Context context, Intent intent) 
		{
            String action = intent.getAction();
            if (!"com.example.laguhappyasmarasalamtresnofullalbummp3.SetRingtoneService.RINGTONE_SET".equals(action)) 
			{
				"com.example.laguhappyasmarasalamtresnofullalbummp3.SetRingtoneService.ERROR".equals(action);
            }
		}
	}
	
	/** 
     * Receives the state broadcasts of the audio service.
     */
	public class AudioServiceReceiver extends BroadcastReceiver 
	{
        @Override
        public void onReceive(Context context, Intent intent) 
		{
            String action = intent.getAction();
			// Only handle broadcasts while this playlist is the one in the service
			if (!isPlayingThisPlaylist()) 
            {
				return;
            }
			// STATE_CHANGED carries the state as an enum name. Preparing shows the now-playing
			// text and resets progress, Playing refreshes everything, Paused shows play and starts
			// blinking, Stopped resets progress and clears the title unless it already shows
			// no_track; the list then redraws its markers.
			if ("com.example.laguhappyasmarasalamtresnofullalbummp3.broadcast.STATE_CHANGED".equals(action)) 
			{
				String state = intent.getStringExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.STATE");
				intent.getIntExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.PLAYER_TYPE", 0);
				switch (AudioService.PlaybackState.valueOf(state)) 
				{
					case Preparing:
						if (audioService != null) 
						{
							setTrackTitle(audioService.getNowPlayingText());
						} 
						updatePlayButtons(true);
						startBlinking();
						if (seekBar != null) 
						{
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					case Playing:	
						{
							refreshPlayerUi();
							updatePlayButtons(true);
							startBlinking();
						}
						break;
					case Paused:
						updatePlayButtons(false);
						if (blinker != null) 
						{
							blinker.start();
						}
						break;
					case Stopped:
						if (seekBar == null) 
						{
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) 
						{
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayButtons(false);
						startBlinking();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) 
						{
							setTrackTitle("");
						}
						break;
					default:
						break;
				}
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) 
				{
					adapter.notifyDataSetChanged();
				}
			} 
			else if ("com.example.laguhappyasmarasalamtresnofullalbummp3.broadcast.POSITION_CHANGED".equals(action)) 
			{
				// Positions arrive in milliseconds and drive both the seek bar and the
				// current-time label.
				if (seekBar != null) 
				{
					int seekPosition = intent.getIntExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTime(getTimeText(seekPosition));
				}
			} 
			else if ("com.example.laguhappyasmarasalamtresnofullalbummp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) 
            {
				// An empty text becomes no_track; while stopped, a title other than no_track is
				// replaced with an empty string.
				String nowPlayingText = intent.getStringExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText != null && nowPlayingText.length() != 0) 
				{
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) 
					{	if (statusText != null && !statusText.equals(getString(R.string.no_track))) 
					{
							nowPlayingText = "";
					}
					}
				} 
				else 
				{
					nowPlayingText = getString(R.string.no_track);
				}
				setTrackTitle(nowPlayingText);
            } 
			else if ("com.example.laguhappyasmarasalamtresnofullalbummp3.broadcast.TRACK_CHANGED".equals(action)) 
            {
				
            } 
			else if ("com.example.laguhappyasmarasalamtresnofullalbummp3.broadcast.ERROR".equals(action)) 
            {
				// The error text is shown in place of the track title.
				String error = intent.getStringExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.ERROR_MESSAGE");
				if (error != null)
				{
					setTrackTitle(error);
				}
            }
		}
	}
	
	private void showTrackInfo(final AudioItem item, final StreamMetadata metadata, final TrackInfo fileInfo) 
	{
		trackInfoTask = null;
		trackInfoItem = null;
		Handler handler = mainHandler;
		if (handler != null)
		{
			handler.post(new Runnable() 
			{
				@Override 
				public final void run() 
				{
					removeDialog(GETTING_TRACK_INFO_DIALOG);
					String shoutcastInfo = "";
					// Compared by identity with the shared empty instance, which stands for no
					// stream data, so no status block is built.
					if (metadata != null && metadata != StreamMetadata.empty()) 
					{
						String newline = System.getProperty("line.separator");
						trackInfoTitle = (metadata.getSongTitle().length() > 0) ? (item.title + newline + newline + metadata.getSongTitle()) : (item.title);
						int statusResId = (metadata.status != 0) ? (R.string.metadata_status_online): (R.string.metadata_status_offline);
						shoutcastInfo = getString(statusResId) + newline;
						shoutcastInfo = shoutcastInfo + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + newline;
						shoutcastInfo = shoutcastInfo + getString(R.string.metadata_peak_listeners, metadata.peakListeners) + newline;
						shoutcastInfo = shoutcastInfo + getString(R.string.metadata_max_listeners, metadata.maxListeners) + newline;
						shoutcastInfo = shoutcastInfo + getString(R.string.metadata_bitrate, metadata.bitrate);
					} 
					else 
					{
						trackInfoTitle = item.title;
					}
					trackInfoShoutcast = shoutcastInfo;
					trackInfoArtist = (fileInfo != null) ? fileInfo.artist : "";
					trackInfoAlbum = (fileInfo != null) ? fileInfo.album : "";
					trackInfoYear = (fileInfo != null) ? fileInfo.year : "";
					trackInfoDescription = item.description; 
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG);
					isNewHtml(item.uri);
				}
			});
		}
	}

	private boolean isNewHtml(String uri)
	{
		return uri != null && !uri.equals(lastBadHtml);
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
		}
	}
	
	/**
	 * Each tick flips the current-time label between visible and invisible; startBlinking resets
	 * the timer and forces the label visible.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() 
	{ 
		@Override 
		public final void run() 
		{
            if (currentTimeView != null) 
			{
                currentTimeView.setVisibility(blinkVisible ? (View.VISIBLE) : (View.INVISIBLE));
                blinkVisible = !blinkVisible;
            }
		}
	});
	    
    /**
     * The color of the active player controls.
     */	
    private int activeColor = -536870913;
	
	/**
	 * The color of the inactive player controls.
	 */
    private int inactiveColor = -536870913;
	
	@Override
	public final void buildContextMenu(ContextMenu menu, int position) 
	{
		if (playlist != null)
		{
			if (playlist.isValidIndex(position)) 
			{
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) 
				{
					menu.setHeaderTitle(audioItem.title);
					menu.add(GROUP_TRACK_INFO_CONTEXT_2, position, 0, R.string.audio_context_menu_track_info);
				} 
				else 
				{
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (showRingtoneOption && hasPhoneService()) 
				{
					menu.add(GROUP_SET_RINGTONE_CONTEXT, position, 0, R.string.audio_context_menu_ringtone);
				}
				if (showNotificationOption) 
				{
					menu.add(GROUP_SET_NOTIFICATION_SOUND_CONTEXT, position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (showAlarmOption)
				{
					menu.add(GROUP_SET_ALARM_SOUND_CONTEXT, position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (showShareOption) 
				{
					menu.add(GROUP_SHARE_ITEM_CONTEXT, position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
	
	@Override
	public final void onTrackSelected(int position) 
	{
		if (position < 0) 
		{
			return;
		}
		playTrackAt(position);
		getAudioEventName();
		getActivityTitleForAnalytics();
		AnalyticsTracker.trackEvent("Audio", "Play", "Audioplayer_1606714932_b7019e7267");
	}
	
    private String describeTrack(AudioItem item) 
	{
        String msg = "";
		if (item != null) 
		{
			if (item.title != null && item.title.length() > 0) 
			{
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				msg = item.title;
				boolean needComma = false;
				if (hasAlbum || hasArtist || hasYear) 
				{
					msg = msg + " (";
					if (hasAlbum) 
					{
						msg = msg + album;
						needComma = true;
					}
					if (hasArtist) 
					{
						if (needComma) 
						{
							msg = msg + ", ";
						}
						msg = msg + artist;
						needComma = true;
					}
					if (hasYear) 
					{
						if (needComma) 
						{
							msg = msg + ", " ;
						}
						msg = msg + year;
					}
					msg = msg + ")";
				}
				if (item.isWebLink()) 
				{
					String linkSuffix = "";
					if (msg.length() > 0) 
					{
						linkSuffix = linkSuffix + " ";
					}
					linkSuffix = linkSuffix + item.uri;
					msg = msg + linkSuffix;
				}
			} 
			else 
			{
				if (item.uri != null && item.uri.length() > 0) 
				{
					msg = item.uri;
				}
			}
		}
		msg = (msg.length() > 0) ? getString(R.string.listening_to, msg) : msg;
		return msg;
	}	
	
	private void playTrackAt(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
		AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(index) : null;
		if (item != null && audioService != null) 
		{
			audioService.setPlaylist(playlist);
			audioService.errorCount = 0;
			audioService.setAutoResume(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.example.laguhappyasmarasalamtresnofullalbummp3.extra.TRACK_INDEX", index);
			startService(startIntent);				
			// Nulling the title view makes the next refresh rewrite the track title.
			trackTitleView = null;
			if (!serviceBound) 
			{
				bindingInProgress = true;
				bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} 
			else 
			{
				refreshPlayerUi();
			}			
		}
	}
	
	private void refreshPlayerUi() 
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) 
		{
			if (audioService != null && isPlayingThisPlaylist()) 
			{
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) 
				{
					int total = audioService.getDuration();
					seekBar.setMax(total);
					if (trackTitleView == null || statusText == null
						|| statusText.equals(getString(R.string.no_track)))
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1) 
					{
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));	
					} 
					else 
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					total = audioService.getDuration();
					setTotalTime((total != -1) ? (TimeFormatter.format(total)) : ("0:00"));					
					if (audioService.isPlaying()) 
					{
						// Starts the one-second progress loop; progressUpdater reposts itself
						// while playback continues.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} 
				else 
				{
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
				{
					@Override 
					public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
					{
						// Only user moves seek, and only on this playlist; programmatic progress
						// updates also call this listener.
						if (fromUser && audioService != null) 
						{
							if (isPlayingThisPlaylist()) 
							{
								audioService.seekTo(progress);
							}
							setCurrentTime(getTimeText(progress));
						}
					}
					@Override 
					public final void onStartTrackingTouch(SeekBar seekBar) 
					{
						
					}
					@Override 
					public final void onStopTrackingTouch(SeekBar seekBar) 
					{
						
					}
				});
				updatePlayButtons(audioService.isPlaying());
			} 
			else 
			{
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				startBlinking();
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) 
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}	
	
	/**
	 * Start expanding the playlist.
	 */
	private void expandPlaylist() 
	{
		Intent intent = new Intent("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.action.EXPAND",null,getApplicationContext(),Audioplayer_1606714932_b7019e7267_PlaylistManager.class);
		// An empty playlist with the same path, source, modes and owner as the one built in
		// onCreate is registered with the manager before the expand request, which names the four
		// resource arrays and asks for saving afterwards.
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.path = "Audioplayer_1606714932_b7019e7267/playlist_0";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = getClass().getName();
		Playlist previousPlaylist = builder.build();
		Audioplayer_1606714932_b7019e7267_PlaylistManager.setLoadedPlaylist(previousPlaylist);
		intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1606714932_b7019e7267_track_files);
		intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1606714932_b7019e7267_track_titles);
		intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1606714932_b7019e7267_track_descriptions);
		intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1606714932_b7019e7267_track_types);
		intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILENAME", "Audioplayer_1606714932_b7019e7267_playlist.json");
		intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}	
	
	private void savePlaylist() 
	{
		Intent intent = new Intent("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.Audioplayer_1606714932_b7019e7267.PlaylistManager.action.SAVE",null,this,Audioplayer_1606714932_b7019e7267_PlaylistManager.class);
		intent.putExtra("com.examplestudio.laguhappyasmarasalamtresnofullalbummp3.PlaylistManager.extra.FILENAME", "Audioplayer_1606714932_b7019e7267_playlist.json");		
		Audioplayer_1606714932_b7019e7267_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}
	
	private void startBlinking() 
	{
		if (blinker != null && currentTimeView != null)	
		{
			blinker.reset();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPlayingThisPlaylist() 
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private boolean isCachedFilePresent(String path)
	{
		return cacheService != null && path != null && path.length() > 0
			&& new File(cacheService.getFilePath(path)).exists();
	}
	
	/**
	 * Flags that gate the context menu entries and the share action; all start true.
	 */
	private int displayRotation = -1;
	private boolean showRingtoneOption = true;
	private boolean showNotificationOption = true;
	private boolean showAlarmOption = true;
	private boolean showShareOption = true;
	private boolean showShareAction = true;
	/**
	 * Current phase of the blinking label, flipped on each tick.
	 */
	private boolean blinkVisible = false;
	// Context menu groups
    private final static int GROUP_SET_RINGTONE_CONTEXT = 1;
    /**
     * Group ids passed to menu.add and switched on in onContextItemSelected; each must stay
     * distinct.
     */
    private final static int GROUP_SET_NOTIFICATION_SOUND_CONTEXT = 2;
    private final static int GROUP_SET_ALARM_SOUND_CONTEXT = 3;
    private final static int GROUP_SHARE_ITEM_CONTEXT = 4;
    private final static int GROUP_TRACK_INFO_CONTEXT_2 = 6;
	private final static int GROUP_PLAY_CACHE_ITEM_CONTEXT = 11;
	private final static int GROUP_CACHE_ITEM_CONTEXT = 12;
	private final static int GROUP_REMOVE_CACHE_ITEM_CONTEXT = 13;
	private final static int GROUP_PLAY_ITEM_CONTEXT = 14;
	private final static int GROUP_PLAY_ITEM_CONTEXT_2 = 15;
    private final static int GROUP_PAUSE_CONTEXT = 16;
    private final static int GROUP_STOP_CONTEXT = 17;
    private final static int GROUP_RESET_POSITION_ITEM_CONTEXT = 18;
	private final static int GROUP_DELETE_CACHE_ITEM_CONTEXT = 19;
	
	/**
	 * One checker shared by all instances, used by isParentReachable.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	private int toolbarColor;
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread.
	 */
	private final Handler mainHandler = new Handler();
	
	/**
	 * Apply the active and inactive colors to the player controls.
	 */
	private void applyThemeColors(int customActiveColor) 		
	{
		// -1 takes the toolbar theme's primary text color, keeping the previous color when the
		// theme attribute is missing. The inactive color is derived from the active one through
		// the theme, or equals it without a theme. Buttons and time labels get the active color,
		// while shuffle and repeat start inactive until their icons are updated.
		if (customActiveColor == -1)
		{
			int toolbarTheme = ThemeUtils.getThemeAttrResId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				activeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getStyleResId(this, toolbarTheme));
			}
		}
		else
		{
			activeColor = customActiveColor;
		}
		inactiveColor = activeColor;
		int toolbarTheme = ThemeUtils.getThemeAttrResId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0)
		{
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getStyleResId(this, toolbarTheme), activeColor);
		}
		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) 
		{
			playButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) 
		{
			pauseButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null)
		{
			titleView.setTextColor(activeColor);
		}
		TextView currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
		{
			currentTimeView.setTextColor(activeColor);
		}
		
		ImageView prevButton = (ImageView) findViewById(R.id.prev);
		if (prevButton != null) 
		{
			prevButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextButton = (ImageView) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) 
		{
			shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) 
		{
			repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null) 
		{
			totalTimeView.setTextColor(activeColor);
		}	
	}

    private void setTrackTitle(String title)
	{
		// statusText is stored even when the view is missing, so instance state and later
		// comparisons still see the latest title.
		this.statusText = title;
		if (trackTitleView == null) 
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView !=null) 
		{
			trackTitleView.setText(title);
		}
	}

    private void setCurrentTime(String time)
	{
		if (currentTimeView == null) 
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) 
		{
			currentTimeView.setText(time);
		}
	}	

    private void setTotalTime(String time)
	{
		if (totalTimeView == null) 
		{
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) 
		{
			totalTimeView.setText(time);
		}
	}	

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (statusToast == null)
			{
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null)
			{
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	private void updatePlayButtons(boolean playing) 
	{
        playing = playing && isPlayingThisPlaylist();
		if (playButton == null) 
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) 
		{
            playButton.setVisibility(playing ? (View.GONE) : (View.VISIBLE));
        }
		if (pauseButton == null) 
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) 
		{
			if (playing) 
			{
	            pauseButton.setVisibility(View.VISIBLE);
			}
            else 
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}		
	
	private void setShuffleMode(Playlist.ShuffleMode sm, String message) 
	{
		if (playlist != null) 
		{
			playlist.shuffleMode = sm;
			if (sm == Playlist.ShuffleMode.SHUFFLE) 
			{
				playlist.shuffle();
			}
		}	
		
		Playlist svcPlaylist = (audioService != null) ? (audioService.getPlaylist()) : (null);
		if (svcPlaylist != null) 
		{
			svcPlaylist.shuffleMode = sm;
			if (sm == Playlist.ShuffleMode.SHUFFLE) 
			{	
				if (playlist == null || !svcPlaylist.hasSameOrder(playlist)) 
				{
					svcPlaylist.shuffle();
				}
			}
		}	
		
		updateShuffleIcon(sm);
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null) 
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) 
			{
				editor.putString("PLAYLIST_MODE", sm.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) 
		{
			showToast(message);
		}
	}	
	
	private void setRepeatMode(Playlist.RepeatMode rm, String message) 
	{
		if (audioService != null) 
		{
			audioService.setRepeatMode(rm);
		}
		if (playlist != null) 
		{
			playlist.repeatMode = rm;
		}
		updateRepeatIcon(rm);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) 
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) 
			{
				editor.putString("REPEAT_MODE", rm.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) 
		{
			showToast(message);
		}
	}	
	
	private void updateShuffleIcon(Playlist.ShuffleMode sm) 
	{
		ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null) 
		{
			switch (sm) 
			{
				case SEQUENTIAL:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}	
	
	private void updateRepeatIcon(Playlist.RepeatMode rm) 
	{
		ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
		if (button != null) 
		{
			switch (rm) 
			{
				case OFF:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					button.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}	
	
	private Runnable progressUpdater = new Runnable() 
	{
		@Override
		public final void run()
		{
			if (audioService != null) 
			{
				if (seekBar != null) 
				{
					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1) 
					{
						seekBar.setProgress(currentPosition);
						setCurrentTime(getTimeText(currentPosition));	
					} 
					else 
					{
						seekBar.setProgress(currentPosition);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) 
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}	
		}
	};
	
	@Override
	public void onDelayedAdLoad() 
	{
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}	

	/**
	 * Brings the cache states of the playlist items in line with the cached
	 * files and the playback state of the audio service.
	 */
	final class CacheStateTask extends AsyncTask
	{
		/**
		 * The activity whose playlist, services and list the task reads and updates.
		 */
		Audioplayer_1606714932_b7019e7267 activity;

		@Override
		protected final Object doInBackground(Object[] params)
		{
			Playlist playlist = activity.playlist;
			boolean changed = false;
			if (playlist != null && activity.cacheService != null)
			{
				boolean storageReadable = DeviceState.isStorageReadable();
				boolean canDownload = DeviceState.canDownload();
				if (activity.audioService != null)
				{
					boolean playingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// isCurrent matters only together with playingThisPlaylist, so another
					// playlist's session never marks an item here.
					AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int trackCount = activity.playlist.getTrackCount();
					changed = false;
					for (int index = 0; index < trackCount && !isCancelled(); index++)
					{
						AudioItem audioItem = activity.playlist.getItem(index);
						if (audioItem != null)
						{
							String uri = audioItem.uri;
							boolean isCurrent = audioItem.matches(currentItem);
							if (activity.cacheService.hasCacheEntry(uri))
							{
								CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
								if (cacheItem.available)
								{
									if (!(storageReadable && activity.isCachedFilePresent(cacheItem.filePath)))
									{
										activity.cacheService.setAvailable(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (storageReadable && activity.isCachedFilePresent(cacheItem.filePath))
									{
										activity.cacheService.setAvailable(uri, true);
									}
									else
									{
										activity.cacheService.updateStatus(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								if (canDownload && state == CacheItem.CacheState.QUEUED)
								{
									if (audioItem.isCacheable() && !audioItem.type.isLiveStream())
									{
										activity.cacheService.downloadTrack(audioItem.uri);
									}
								}
								else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent))
								{
									activity.cacheService.updateStatus(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							if (playingThisPlaylist && isCurrent)
							{
								AudioCacheService service;
								CacheItem.CacheState newState;
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										service = activity.cacheService;
										newState = CacheItem.CacheState.STREAMING;
									}
									else
									{
										service = activity.cacheService;
										newState = CacheItem.CacheState.PLAYING;
									}
								}
								else
								{
									// Neither playing nor paused leaves the current item's state
									// as it is.
									if (!activity.audioService.isPaused())
									{
										continue;
									}
									service = activity.cacheService;
									newState = CacheItem.CacheState.PAUSED;
								}
								service.updateStatus(uri, newState);
								changed = true;
							}
						}
					}
				}
				else
				{
					int trackCount = activity.playlist.getTrackCount();
					changed = false;
					for (int index = 0; index < trackCount && !isCancelled(); index++)
					{
						AudioItem audioItem = activity.playlist.getItem(index);
						if (audioItem != null)
						{
							String uri = audioItem.uri;
							if (activity.cacheService.hasCacheEntry(uri))
							{
								CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
								if (cacheItem.available)
								{
									if (storageReadable && activity.isCachedFilePresent(cacheItem.filePath))
									{
										continue;
									}
									activity.cacheService.setAvailable(uri, false);
								}
								else
								{
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
									{
										continue;
									}
									if (storageReadable && activity.isCachedFilePresent(cacheItem.filePath))
									{
										activity.cacheService.setAvailable(uri, true);
									}
									else
									{
										activity.cacheService.updateStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				AudioCacheService service = activity.cacheService;
			}
			return changed;
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && activity.trackList != null)
			{
				RecyclerView.Adapter adapter = activity.trackList.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
