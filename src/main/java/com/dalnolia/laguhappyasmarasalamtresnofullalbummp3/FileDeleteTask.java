/*
 * As an AsyncTask, doInBackground tries each path and onPostExecute passes one combined flag to
 * the callback, if one was given.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread and tells whether all of them went.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
    interface FileDeleteCallback
    {
        void onDeleteFinished(boolean deleted);
    }

    private final FileDeleteCallback callback;

    FileDeleteTask(FileDeleteCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths)
    {
        boolean deleted = true;
        for (String path : paths)
        {
            File file = new File(path);
            // A missing file counts as deleted, and &= keeps looping after a failure so every path
            // is tried; with no paths the result is true.
            deleted &= !file.exists() || file.delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted)
    {
        if (callback != null)
        {
            callback.onDeleteFinished(deleted);
        }
    }
}
