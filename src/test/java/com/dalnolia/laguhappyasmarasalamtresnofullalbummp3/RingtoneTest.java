/*
 * Drives the context menu of the Audioplayer_1606714932_b7019e7267 screen to set sounds. For each
 * one it checks the copied file, the row handed to a recording media provider and the system
 * default for that sound type. Field initializers register the provider before the constructor
 * grants storage permission and opens the screen, so every test starts with both in place. JUnit
 * builds a fresh instance per test, so provider rows never carry over from one test to the next.
 * Tests then change permissions or app ops as needed and call settle before asserting.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest
{
    /** The host's media provider: it keeps the sounds registered with it. */
    public static class MediaProvider extends ContentProvider
    {
        /**
         * Rows are kept in insertion order, and a row's id is its 1-based position at insert time,
         * so the first insert returns the URI ending in /1 and the third the one ending in /3.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            int before = rows.size();
            // The selection string is ignored: args[0] is taken as the file path, every row whose
            // DATA equals it is removed, and the number removed is returned.
            rows.removeIf(row -> args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)));
            return before - rows.size();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // No cursor comes back, so only insert and delete change what the tests can inspect.
            return null;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    private final AppHost host = new AppHost();
    /**
     * Registered under MediaStore.AUTHORITY, so this process's content resolver calls to the media
     * store reach it; as a field initializer it runs before the constructor opens the screen.
     */
    private final MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    private final Audioplayer_1606714932_b7019e7267 activity;

    public RingtoneTest()
    {
        // Granted before the screen opens; the denial test revokes it afterwards to reach the
        // permission request path.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = host.open(Audioplayer_1606714932_b7019e7267.class);
    }

    /**
     * Opens the context menu on the list row at the given index, picks the entry whose label is
     * the text of the choice string resource, then settles the host.
     */
    private void choose(int row, int choice)
    {
        AppHost.chooseFromContextMenu(activity, row, activity.getString(choice));
        host.settle();
    }

    /**
     * The system default is expected to be the media URI for the file's path with the row count as
     * its id, matching insert's numbering: after three sets it ends in /3.
     */
    private void assertSet(String directory, int type)
    {
        File file = new File(Environment.getExternalStoragePublicDirectory(directory), "happy_asmara_1.wav");
        assertTrue(file.exists());
        ContentValues row = media.rows.get(media.rows.size() - 1);
        assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), media.rows.size()),
                     RingtoneManager.getActualDefaultRingtoneUri(activity, type));
    }

    @Test
    public void eachSoundIsSetFromAnAssetRow()
    {
        // All three sounds come from row 0 and each choice adds one row, so rows 0 and 2 are the
        // ringtone and alarm rows checked below.
        choose(0, R.string.audio_context_menu_ringtone);
        assertSet(Environment.DIRECTORY_RINGTONES, RingtoneManager.TYPE_RINGTONE);
        assertTrue(media.rows.get(0).getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        choose(0, R.string.audio_context_menu_notification_sound);
        assertSet(Environment.DIRECTORY_NOTIFICATIONS, RingtoneManager.TYPE_NOTIFICATION);
        choose(0, R.string.audio_context_menu_alarm_sound);
        assertSet(Environment.DIRECTORY_ALARMS, RingtoneManager.TYPE_ALARM);
        assertTrue(media.rows.get(2).getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
    }

    @Test
    public void aLiveStreamIsRefused()
    {
        choose(2, R.string.audio_context_menu_ringtone);
        // Row 2 is refused with a toast, and no provider row is made.
        assertEquals("A live stream can't be set as the ringtone", ShadowToast.getTextOfLatestToast());
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void withoutWriteSettingsTheUserIsAskedAndSentToTheSettingsScreen()
    {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // MODE_ERRORED makes the write-settings op count as not granted, so the choice shows a
        // confirmation dialog instead of setting the sound.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose(0, R.string.audio_context_menu_notification_sound);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The positive button must have started the write-settings screen for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Result code 0 is RESULT_CANCELED; the test still expects the sound to be set because the
        // op was allowed just before, so the outcome depends on the op state, not on the result
        // code.
        shadowOf(activity).receiveResult(settings, 0, null);
        host.settle();
        assertSet(Environment.DIRECTORY_NOTIFICATIONS, RingtoneManager.TYPE_NOTIFICATION);
    }

    @Test
    public void aDeniedStoragePermissionSetsNothing()
    {
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(0, R.string.audio_context_menu_ringtone);
        // Request code 1 is expected for the storage request, and the denial is then delivered by
        // hand with that same code.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                            new int[] { PackageManager.PERMISSION_DENIED });
        host.settle();
        assertTrue(media.rows.isEmpty());
        // A denied request leaves both the provider and the system ringtone setting untouched.
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
    }
}
