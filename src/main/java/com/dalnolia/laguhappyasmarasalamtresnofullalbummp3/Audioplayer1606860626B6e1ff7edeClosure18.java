package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

final class Audioplayer1606860626B6e1ff7edeClosure18 implements Runnable {
	final Audioplayer_1606860626_b6e1ff7ede player;

	final AudioItem item;

	Audioplayer1606860626B6e1ff7edeClosure18(Audioplayer_1606860626_b6e1ff7ede player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		this.player.removeDialog(3);
		Audioplayer_1606860626_b6e1ff7ede.access$5300(this.player);
		Audioplayer_1606860626_b6e1ff7ede.access$5500(this.player);
		this.player.infoTitle = this.item.title;
		this.player.infoArtist = "";
		this.player.infoAlbum = "";
		this.player.infoYear = "";
		this.player.infoComment = "";
		this.player.infoDescription = this.item.description;
		Audioplayer_1606860626_b6e1ff7ede.access$5100(this.player);
		this.player.infoReady = true;
		this.player.showDialog(2);
	}
}
