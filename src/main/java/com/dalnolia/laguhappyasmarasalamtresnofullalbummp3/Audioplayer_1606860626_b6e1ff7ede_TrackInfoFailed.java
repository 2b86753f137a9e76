/*
 * Runnable for a failed lookup: it closes the progress dialog and shows a long toast that the
 * track's info could not be got, leaving the player's fields untouched.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.widget.Toast;

final class Audioplayer_1606860626_b6e1ff7ede_TrackInfoFailed implements Runnable {
	final Audioplayer_1606860626_b6e1ff7ede player;

	Audioplayer_1606860626_b6e1ff7ede_TrackInfoFailed(Audioplayer_1606860626_b6e1ff7ede player) {
		this.player = player;
	}

	@Override
	public final void run() {
		this.player.removeDialog(PlaylistPlayerActivity.GETTING_TRACK_INFO_DIALOG);
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
