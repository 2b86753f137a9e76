/*
 * Receives a stream lookup's results for one item. Metadata goes to showStreamInfo, which posts
 * the dialog update. onStatus keeps a message in the player's metadataError, which is shown later
 * if the metadata is the empty sentinel.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

final class Audioplayer_1606860626_b6e1ff7ede_StreamListener implements StreamMetadataFetcher.Listener {
	final Audioplayer_1606860626_b6e1ff7ede player;
	final AudioItem item;

	Audioplayer_1606860626_b6e1ff7ede_StreamListener(Audioplayer_1606860626_b6e1ff7ede player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(StreamMetadata meta_data) {
		Audioplayer_1606860626_b6e1ff7ede.showStreamInfo(player, item, meta_data);
	}

	@Override
	public final void onStatus(String message, int http_status_code) {
		// Only these two codes are kept; any other status message is dropped.
		if(http_status_code == StreamMetadataFetcher.STATUS_NOT_A_STATUS_PAGE || http_status_code == StreamMetadataFetcher.STATUS_UNREACHABLE) {
			player.metadataError = message;
		}
	}
}
