/*
 * Handles the track info result for one audio item. It closes the progress dialog and clears the
 * owner's task, then copies title, artist and album from the result, or uses empty strings when
 * the result is null. The item supplies the title and URL, and the comment is always blank.
 * Finally it marks the info as loaded and shows the track info dialog.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

final class Audioplayer_1606714939_530599f3cf_TrackInfoListener implements TrackInfoListener
{
   final AudioItem item;
   final Audioplayer_1606714939_530599f3cf owner;
   
   Audioplayer_1606714939_530599f3cf_TrackInfoListener(final Audioplayer_1606714939_530599f3cf owner, final AudioItem item) {
      this.owner = owner;
      this.item = item;
   }
   
   @Override
   public final void onTrackInfo(final TrackInfo trackInfo) {
      this.owner.removeDialog(PlaylistPlayerActivity.GETTING_TRACK_INFO_DIALOG);
      Audioplayer_1606714939_530599f3cf.clearTrackInfoTask(this.owner);
      this.owner.infoItemTitle = this.item.title;
      if (trackInfo != null) {
         this.owner.infoTitle = trackInfo.title;
         this.owner.infoArtist = trackInfo.artist;
         this.owner.infoAlbum = trackInfo.album;
      }
      else {
         this.owner.infoTitle = "";
         this.owner.infoArtist = "";
         this.owner.infoAlbum = "";
      }
      this.owner.infoComment = "";
      this.owner.infoUrl = this.item.uri;
      Audioplayer_1606714939_530599f3cf.resetTrackInfoScroll(this.owner);
      this.owner.trackInfoLoaded = true;
      Audioplayer_1606714939_530599f3cf.clearTrackInfoItem(this.owner);
      this.owner.showDialog(PlaylistPlayerActivity.TRACK_INFO_DIALOG);
   }
}
