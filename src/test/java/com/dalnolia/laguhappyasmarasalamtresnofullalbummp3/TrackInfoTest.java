/*
 * Checks the dialog the Audioplayer_1606714932_b7019e7267 context menu opens for track info on a
 * live stream, an asset and a remote file, and the status-page parser behind the stream's server
 * figures. trackInfo opens a fresh screen, picks the menu entry, settles the host and returns
 * whatever dialog was shown last, so the result dialog and the progress dialog are reached the
 * same way. Tests that need a server run a ContentServer on port 8080 inside try-with-resources,
 * which closes it so the next test can bind the port again.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
    private final AppHost host = new AppHost();

    /**
     * Returns the shown text, or null when the view is GONE or INVISIBLE; the id must exist in the
     * dialog's layout.
     */
    static String text(Dialog dialog, int id)
    {
        View view = dialog.findViewById(id);
        return (view.getVisibility() == View.VISIBLE) ? ((TextView) view).getText().toString() : null;
    }

    private Dialog trackInfo(int row)
    {
        Audioplayer_1606714932_b7019e7267 activity = host.open(Audioplayer_1606714932_b7019e7267.class);
        AppHost.chooseFromContextMenu(activity, row, activity.getString(R.string.audio_context_menu_track_info));
        host.settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theStreamShowsItsServersStatus() throws Exception
    {
        try (ContentServer server = new ContentServer(8080))
        {
            // Row 2 is the live stream, and with the server up its status figures are shown under
            // the title.
            Dialog dialog = trackInfo(2);
            assertTrue(dialog.isShowing());
            assertEquals("Happy Asmara Radio\n\nHappy Asmara - Salam Tresno", text(dialog, R.id.title_text));
            // The Listeners line shows the current count and then the unique count, the same
            // fields that parse fills as currentListeners and uniqueListeners.
            assertEquals("The stream is online\nListeners: 12 (9 unique)\nPeak listeners: 40\nMaximum listeners: 100\nBitrate: 128 kbps",
                         text(dialog, R.id.shoutcast_text));
        }
    }

    @Test
    public void theStreamShowsItsTitleAloneWhenItsServerIsDown()
    {
        Dialog dialog = trackInfo(2);
        // Without a server on 8080, only the stream's title is shown and the status view is
        // hidden.
        assertEquals("Happy Asmara Radio", text(dialog, R.id.title_text));
        assertNull(text(dialog, R.id.shoutcast_text));
    }

    @Test
    public void anAssetShowsItsTitleAndDescription()
    {
        Dialog dialog = trackInfo(0);
        assertEquals("Happy Asmara - Salam Tresno", text(dialog, R.id.title_text));
        assertEquals("The first track of the album", text(dialog, R.id.description_text));
    }

    @Test
    public void aRemoteFileShowsItsTags() throws Exception
    {
        // Tags are keyed by the exact URL the retriever is given, so this entry matches only if
        // row 3's file is read from that address, and it must be added before the dialog opens.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://localhost:8080/remote_1.wav", new HashMap<>()),
                                                 MediaMetadataRetriever.METADATA_KEY_ARTIST, "Happy Asmara");
        try (ContentServer server = new ContentServer(8080))
        {
            assertEquals("Happy Asmara", text(trackInfo(3), R.id.artist_text));
        }
    }

    @Test
    public void cancellingTheProgressDialogLeavesNoDialog()
    {
        // Submitted background work is dropped, so the task never finishes and the progress dialog
        // remains the latest one.
        ShadowPausedAsyncTask.overrideExecutor(work -> { });
        Dialog progress = trackInfo(0);
        assertTrue(progress.isShowing());
        progress.cancel();
        host.settle();
        assertFalse(progress.isShowing());
        // Being still the latest dialog after the cancel means no result dialog was opened once
        // the progress dialog closed.
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aStatusPageIsReadAndAnythingElseIsNot()
    {
        // Fields in order are current listeners, status, peak, maximum, unique and bitrate, then
        // the title, which keeps everything after the sixth comma, commas included.
        StreamMetadata metadata = StreamMetadata.parse("<HTML><BODY>3,1,7,50,2,64,Song, with comma</BODY></HTML>");
        assertEquals(3, metadata.currentListeners);
        assertEquals(1, metadata.status);
        assertEquals(7, metadata.peakListeners);
        assertEquals(50, metadata.maxListeners);
        assertEquals(2, metadata.uniqueListeners);
        assertEquals(64, metadata.bitrate);
        assertEquals("Song, with comma", metadata.getSongTitle());
        // Text without the leading numbers, non-numeric fields, and numbers without the HTML
        // wrapper all give null.
        assertNull(StreamMetadata.parse("<html><body>Not found</body></html>"));
        assertNull(StreamMetadata.parse("<html><body>a,b,c,d,e,f,g</body></html>"));
        assertNull(StreamMetadata.parse("1,1,1,1,1,1,title"));
    }
}
