/*
 * Passes stream metadata callbacks for one audio item to its owner. Metadata goes to the owner's
 * showStreamInfo together with the item. A status message is stored on the owner only for the
 * not-a-status-page and unreachable codes, and any other code is ignored.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

final class Audioplayer_1606714939_530599f3cf_StreamListener implements StreamMetadataFetcher.Listener
{
   final AudioItem item;
   final Audioplayer_1606714939_530599f3cf owner;
   
   Audioplayer_1606714939_530599f3cf_StreamListener(final Audioplayer_1606714939_530599f3cf owner, final AudioItem item) {
      this.owner = owner;
      this.item = item;
   }
   
   @Override
   public final void onMetadata(final StreamMetadata streamMetadata) {
      Audioplayer_1606714939_530599f3cf.showStreamInfo(this.owner, this.item, streamMetadata);
   }
   
   @Override
   public final void onStatus(final String message, final int code) {
      // Only the fetcher's own failures keep their message
      if (code == StreamMetadataFetcher.STATUS_NOT_A_STATUS_PAGE || code == StreamMetadataFetcher.STATUS_UNREACHABLE) {
         this.owner.streamMessage = message;
      }
   }
}
