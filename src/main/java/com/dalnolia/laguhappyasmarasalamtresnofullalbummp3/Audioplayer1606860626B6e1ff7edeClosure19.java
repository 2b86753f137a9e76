package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.widget.Toast;

final class Audioplayer1606860626B6e1ff7edeClosure19 implements Runnable {
	final Audioplayer_1606860626_b6e1ff7ede player;

	Audioplayer1606860626B6e1ff7edeClosure19(Audioplayer_1606860626_b6e1ff7ede player) {
		this.player = player;
	}

	@Override
	public final void run() {
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
	}
}
