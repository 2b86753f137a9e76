package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

final class Audioplayer1606860626B6e1ff7edeClosure16 implements StreamMetadataFetcher.Listener {
	final Audioplayer_1606860626_b6e1ff7ede player;
	final AudioItem item;

	Audioplayer1606860626B6e1ff7edeClosure16(Audioplayer_1606860626_b6e1ff7ede player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(StreamMetadata meta_data) {
		Audioplayer_1606860626_b6e1ff7ede.access$3300(player, item, meta_data);
	}

	@Override
	public final void onStatus(String str, int http_status_code) {
		if(http_status_code == -3 || http_status_code == -1) {
			player.metadataError = str;
		}
	}
}
