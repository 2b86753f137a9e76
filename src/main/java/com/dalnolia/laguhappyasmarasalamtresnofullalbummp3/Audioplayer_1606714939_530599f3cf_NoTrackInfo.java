/*
 * Runnable for an item whose lookup found no tags. It closes the progress dialog and clears the
 * owner's pending task and item. It sets the owner's info fields to the item's title and URI, with
 * the tag fields empty. It then resets the dialog's scroll to the top, marks the info as loaded
 * and opens the track-info dialog.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

final class Audioplayer_1606714939_530599f3cf_NoTrackInfo implements Runnable
{
   final AudioItem item;
   final Audioplayer_1606714939_530599f3cf owner;
   
   Audioplayer_1606714939_530599f3cf_NoTrackInfo(final Audioplayer_1606714939_530599f3cf owner, final AudioItem item) {
      this.owner = owner;
      this.item = item;
   }
   
   @Override
   public final void run() {
      this.owner.removeDialog(PlaylistPlayerActivity.GETTING_TRACK_INFO_DIALOG);
      Audioplayer_1606714939_530599f3cf.clearTrackInfoTask(this.owner);
      Audioplayer_1606714939_530599f3cf.clearTrackInfoItem(this.owner);
      this.owner.infoItemTitle = this.item.title;
      this.owner.infoTitle = "";
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoComment = "";
      this.owner.infoUrl = this.item.uri;
      Audioplayer_1606714939_530599f3cf.resetTrackInfoScroll(this.owner);
      this.owner.trackInfoLoaded = true;
      this.owner.showDialog(PlaylistPlayerActivity.TRACK_INFO_DIALOG);
   }
}
