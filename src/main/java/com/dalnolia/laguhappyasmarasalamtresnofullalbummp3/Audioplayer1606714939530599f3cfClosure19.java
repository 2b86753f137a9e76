package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.widget.Toast;

final class Audioplayer1606714939530599f3cfClosure19 implements Runnable
{
   final Audioplayer_1606714939_530599f3cf owner;
   
   Audioplayer1606714939530599f3cfClosure19(final Audioplayer_1606714939_530599f3cf owner) {
      this.owner = owner;
   }
   
   @Override
   public final void run() {
      this.owner.removeDialog(3);
      Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
   }
}
