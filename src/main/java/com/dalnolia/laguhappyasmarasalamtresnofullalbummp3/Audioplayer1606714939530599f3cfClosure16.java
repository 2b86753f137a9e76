package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

final class Audioplayer1606714939530599f3cfClosure16 implements StreamMetadataFetcher.Listener
{
   final AudioItem item;
   final Audioplayer_1606714939_530599f3cf owner;
   
   Audioplayer1606714939530599f3cfClosure16(final Audioplayer_1606714939_530599f3cf owner, final AudioItem item) {
      this.owner = owner;
      this.item = item;
   }
   
   @Override
   public final void onMetadata(final StreamMetadata streamMetadata) {
      Audioplayer_1606714939_530599f3cf.access$3300(this.owner, this.item, streamMetadata);
   }
   
   @Override
   public final void onStatus(final String message, final int code) {
      // Only codes -1 and -3 keep their message
      if (code == -3 || code == -1) {
         this.owner.streamMessage = message;
      }
   }
}
