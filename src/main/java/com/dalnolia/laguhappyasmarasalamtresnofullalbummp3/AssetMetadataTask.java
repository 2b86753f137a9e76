package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an audio file in the app's assets, given by its file descriptor.
 */
final class AssetMetadataTask extends FileMetadataTask
{
    AssetMetadataTask(OnFileMetadataListener listener)
    {
        super(listener);
    }

    @Override
    protected void setDataSource(MediaMetadataRetriever retriever, Object source) throws IOException
    {
        AssetFileDescriptor fd = (AssetFileDescriptor) source;
        try
        {
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        }
        finally
        {
            fd.close();
        }
    }
}
