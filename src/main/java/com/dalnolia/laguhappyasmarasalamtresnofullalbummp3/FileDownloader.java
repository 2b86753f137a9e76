/*
 * Each request names a source URI, a target path and options. The service streams the body to a
 * partial file, checks the response code and MIME type, renames the partial file to the target,
 * and broadcasts DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or ERROR. onStartCommand marks a URI
 * as cancelled as soon as its CANCEL arrives, copy() polls that mark between reads, and the queued
 * CANCEL intent clears it after every earlier request has run.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a file over HTTP to a path, one request at a time, and tells of it by local broadcasts
 * that carry the request's extras. A CANCEL request takes effect at once.
 */
public class FileDownloader extends IntentService
{
    private static final String PREFIX = "com.sampledev.laguhappyasmarasalamtresnofullalbummp3.";
    private static final String EXTRA = PREFIX + "extra.";
    private static final String BROADCAST = PREFIX + "FileDownloader.broadcast.";
    private static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";
    /**
     * A progress broadcast goes out each time another 64 KiB has been written since the last one.
     */
    private static final long PROGRESS_STEP_BYTES = 64 * 1024;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread by copy(), hence
     * a concurrent set.
     */
    private final Set<String> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public FileDownloader()
    {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            // This runs before the intent is queued, so a download already running sees the mark
            // at its next read; String.valueOf stores a null URI as "null", and the mark is
            // cleared with that same string.
            cancelled.add(String.valueOf(intent.getStringExtra(EXTRA + "FROM_URI")));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        String from = intent.getStringExtra(EXTRA + "FROM_URI");
        if (ACTION_CANCEL.equals(intent.getAction()))
        {
            // Every download queued before the cancel has been handled
            cancelled.remove(String.valueOf(from));
            return;
        }
        String to = intent.getStringExtra(EXTRA + "TO_PATH");
        File target = new File(to);
        // Without OVERWRITE, an existing target is reported as DOWNLOADED with no network access.
        if (!intent.getBooleanExtra(EXTRA + "OVERWRITE", false) && target.exists())
        {
            broadcast(intent, "DOWNLOADED");
            return;
        }
        broadcast(intent, "DOWNLOADING");
        // The body goes to a partial file first, so this method writes the target only by renaming
        // a completed copy.
        File partial = new File(AudioCacheMap.partialPathOf(to));
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null)
            {
                connection.setRequestProperty("Accept", accept);
            }
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try
            {
                // Any code other than 200 becomes an IOException, and so an ERROR broadcast that
                // carries the code and message.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
                }
                // Keeps only the media type, lower-cased: "Audio/MPEG; charset=x" gives
                // "audio/mpeg", and a missing header gives "null".
                String type = String.valueOf(connection.getContentType()).split(";")[0].trim().toLowerCase();
                ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
                if (unacceptable != null && unacceptable.contains(type))
                {
                    throw new IOException("Unacceptable type " + type + " from " + from);
                }
                partial.getParentFile().mkdirs();
                if (!copy(intent, connection.getInputStream(), partial, connection.getContentLength()))
                {
                    partial.delete();
                    broadcast(intent, "CANCELLED");
                    return;
                }
            }
            finally
            {
                connection.disconnect();
            }
            // Runs after disconnect; a failed rename goes to the catch, which deletes the partial
            // file and sends ERROR with the message.
            if (!partial.renameTo(target))
            {
                throw new IOException("Unable to move the download to " + to);
            }
            broadcast(intent, "DOWNLOADED");
        }
        catch (IOException e)
        {
            partial.delete();
            Intent error = new Intent(BROADCAST + "ERROR");
            error.putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage());
            send(intent, error);
        }
    }

    /**
     * @return False when the download was cancelled.
     */
    private boolean copy(Intent request, InputStream in, File file, long total) throws IOException
    {
        String from = request.getStringExtra(EXTRA + "FROM_URI");
        OutputStream out = new FileOutputStream(file);
        try
        {
            byte[] buffer = new byte[8192];
            long done = 0;
            long reported = 0;
            for (int count; (count = in.read(buffer)) != -1; )
            {
                // The mark is checked after each read and before its bytes are written, so a
                // cancel stops the copy at the next chunk that arrives.
                if (cancelled.contains(from))
                {
                    return false;
                }
                out.write(buffer, 0, count);
                done += count;
                // total is the Content-Length, -1 when unknown. With 8192-byte reads and a total
                // of 100000, reports go out at 65536 and 100000; with -1, only at each 64 KiB
                // step, so the tail is never reported.
                if (done - reported >= PROGRESS_STEP_BYTES || done == total)
                {
                    reported = done;
                    Intent progress = new Intent(BROADCAST + "PROGRESS");
                    progress.putExtra(EXTRA + "PROGRESS_BYTES", done);
                    progress.putExtra(EXTRA + "TOTAL_BYTES", total);
                    send(request, progress);
                }
            }
            // A cancel that arrives while the last read returns -1 still counts, so the caller
            // deletes the partial file.
            return !cancelled.contains(from);
        }
        finally
        {
            out.close();
            in.close();
        }
    }

    private void broadcast(Intent request, String name)
    {
        send(request, new Intent(BROADCAST + name));
    }

    private void send(Intent request, Intent broadcast)
    {
        broadcast.putExtras(request);
        // Every broadcast gets CATEGORY_DEFAULT, so a receiver's filter must allow that category.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
