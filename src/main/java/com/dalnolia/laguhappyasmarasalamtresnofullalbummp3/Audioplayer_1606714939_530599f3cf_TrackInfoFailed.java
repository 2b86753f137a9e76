/*
 * Runnable for a failed lookup: it closes the progress dialog and shows a long toast saying the
 * track's info could not be got. It leaves the owner's task and item fields for the caller to
 * clear.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.widget.Toast;

final class Audioplayer_1606714939_530599f3cf_TrackInfoFailed implements Runnable
{
   final Audioplayer_1606714939_530599f3cf owner;
   
   Audioplayer_1606714939_530599f3cf_TrackInfoFailed(final Audioplayer_1606714939_530599f3cf owner) {
      this.owner = owner;
   }
   
   @Override
   public final void run() {
      this.owner.removeDialog(PlaylistPlayerActivity.GETTING_TRACK_INFO_DIALOG);
      Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
