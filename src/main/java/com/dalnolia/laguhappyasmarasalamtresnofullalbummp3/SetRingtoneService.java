/*
 * Takes an audio item, an asset folder and a sound type from the intent, copies the track into the
 * public folder of that type, replaces any MediaStore row for the copied file with one flagged for
 * that type, and makes it the system default of that type. On success or on an IOException it
 * sends one local broadcast whose action ends in RINGTONE_SET or ERROR and carries the request's
 * extras. Work runs on the IntentService's worker thread, one intent at a time.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies a track into the public Ringtones, Notifications or Alarms folder, registers it with
 * MediaStore as that kind of sound and makes it the default sound of that type.
 */
public class SetRingtoneService extends IntentService
{
    /**
     * Prefix of both the extras read here and the broadcast actions sent, so senders and receivers
     * must build their names from the same string.
     */
    private static final String PREFIX = "com.example.laguhappyasmarasalamtresnofullalbummp3.SetRingtoneService.";

    public SetRingtoneService()
    {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent carries no track, so nothing is copied and nothing is broadcast.
        if (intent == null)
        {
            return;
        }
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A request without a type is handled as a ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Becomes the last part of the broadcast action, and is switched to ERROR only by the
        // catch below.
        String result = "RINGTONE_SET";
        try
        {
            File file = copyTrack(item, folder, type);
            String path = file.getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            // Names with an extension that the guess does not know give null, which falls back to
            // audio/mpeg.
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, (mimeType != null) ? mimeType : "audio/mpeg");
            // Exactly one of the three flags is true for the ringtone, notification and alarm
            // types, and none for any other value.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
            // A track set before stands in MediaStore once
            getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
            Uri soundUri = getContentResolver().insert(contentUri, values);
            // A row MediaStore would not insert goes down the same error path as a failed copy.
            if (soundUri == null)
            {
                throw new IOException("MediaStore did not take " + path);
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, soundUri);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcast = new Intent(PREFIX + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Copies all the request's extras, including the item, so a receiver can tell which
        // request this answers.
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Copies an asset of the folder, or a remote file, into the public folder of the sound type.
     */
    private File copyTrack(AudioItem item, String folder, int type) throws IOException
    {
        // Any type other than notification or alarm is copied into the Ringtones folder.
        String directory = Environment.DIRECTORY_RINGTONES;
        if (type == RingtoneManager.TYPE_NOTIFICATION)
        {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
        }
        else if (type == RingtoneManager.TYPE_ALARM)
        {
            directory = Environment.DIRECTORY_ALARMS;
        }
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        dir.mkdirs();
        // The copy is named by the last segment of the item's uri, so "music/song.mp3" becomes
        // song.mp3 and overwrites an earlier copy of the same name.
        File file = new File(dir, Uri.parse(item.uri).getLastPathSegment());
        InputStream in;
        if (item.isAsset())
        {
            in = getAssets().open((folder != null && folder.length() > 0) ? (folder + "/" + item.uri) : item.uri);
        }
        else
        {
            in = new URL(item.uri).openStream();
        }
        // Both streams close even when the copy fails, including the input opened above.
        try (InputStream source = in; OutputStream out = new FileOutputStream(file))
        {
            byte[] buffer = new byte[8192];
            // The last read can fill the buffer only in part, so only count bytes are written.
            for (int count; (count = source.read(buffer)) != -1; )
            {
                out.write(buffer, 0, count);
            }
        }
        return file;
    }
}
