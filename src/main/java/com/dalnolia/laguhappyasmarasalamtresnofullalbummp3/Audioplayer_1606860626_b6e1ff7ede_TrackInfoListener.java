/*
 * Receives the result of a track-info lookup for one audio item, fills the player's info fields,
 * and replaces the progress dialog with the track info dialog.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

final class Audioplayer_1606860626_b6e1ff7ede_TrackInfoListener implements TrackInfoListener {
	final Audioplayer_1606860626_b6e1ff7ede player;

	final AudioItem item;

	Audioplayer_1606860626_b6e1ff7ede_TrackInfoListener(Audioplayer_1606860626_b6e1ff7ede player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo track_info) {
		this.player.removeDialog(PlaylistPlayerActivity.GETTING_TRACK_INFO_DIALOG);
		Audioplayer_1606860626_b6e1ff7ede.clearTrackInfoTask(this.player);
		this.player.infoTitle = this.item.title;
		// A null result leaves artist, album and year as empty strings. The title and description
		// always come from the item.
		if (track_info != null) {
			this.player.infoArtist = track_info.artist;
			this.player.infoAlbum = track_info.album;
			this.player.infoYear = track_info.year;
		} else {
			this.player.infoArtist = "";
			this.player.infoAlbum = "";
			this.player.infoYear = "";
		}
		this.player.infoComment = "";
		this.player.infoDescription = this.item.description;
		Audioplayer_1606860626_b6e1ff7ede.resetTrackInfoScroll(this.player);
		// infoReady is set only after every field has been written, and before the dialog is
		// shown.
		this.player.infoReady = true;
		Audioplayer_1606860626_b6e1ff7ede.clearTrackInfoItem(this.player);
		this.player.showDialog(PlaylistPlayerActivity.TRACK_INFO_DIALOG);
	}
}
