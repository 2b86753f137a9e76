package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

final class Audioplayer1606860626B6e1ff7edeClosure17 implements TrackInfoListener {
	final Audioplayer_1606860626_b6e1ff7ede player;

	final AudioItem item;

	Audioplayer1606860626B6e1ff7edeClosure17(Audioplayer_1606860626_b6e1ff7ede player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo track_info) {
		this.player.removeDialog(3);
		Audioplayer_1606860626_b6e1ff7ede.access$5300(this.player);
		this.player.infoTitle = this.item.title;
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
		Audioplayer_1606860626_b6e1ff7ede.access$5100(this.player);
		this.player.infoReady = true;
		Audioplayer_1606860626_b6e1ff7ede.access$5500(this.player);
		this.player.showDialog(2);
	}
}
