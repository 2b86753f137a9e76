package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

final class Audioplayer1606714939530599f3cfClosure18 implements Runnable
{
   final AudioItem item;
   final Audioplayer_1606714939_530599f3cf owner;
   
   Audioplayer1606714939530599f3cfClosure18(final Audioplayer_1606714939_530599f3cf owner, final AudioItem item) {
      this.owner = owner;
      this.item = item;
   }
   
   @Override
   public final void run() {
      this.owner.removeDialog(3);
      Audioplayer_1606714939_530599f3cf.access$5300(this.owner);
      Audioplayer_1606714939_530599f3cf.access$5500(this.owner);
      this.owner.infoItemTitle = this.item.title;
      this.owner.infoTitle = "";
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoComment = "";
      this.owner.infoUrl = this.item.uri;
      Audioplayer_1606714939_530599f3cf.access$5100(this.owner);
      this.owner.trackInfoLoaded = true;
      this.owner.showDialog(2);
   }
}
