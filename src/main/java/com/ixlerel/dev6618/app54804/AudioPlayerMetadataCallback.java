/*
 * Receives the outcome of a metadata fetch for one item: a result updates the player from that
 * item and its metadata, while an error message is stored on the player for the listed codes and
 * dropped otherwise.
 */
package com.ixlerel.dev6618.app54804;

final class AudioPlayerMetadataCallback implements MetadataFetcher.ResultCallback
{
	final AudioPlayer audioPlayer;
	final AudioItem item;

	AudioPlayerMetadataCallback(AudioPlayer audioPlayer, AudioItem item)
	{
		this.audioPlayer = audioPlayer;
		this.item = item;
	}

	@Override
	public final void onResult(final StreamMetadata metadata)
	{
		audioPlayer.updateFromMetadata(item, metadata);
	}

	@Override
	public final void onError(final String message, final int errorCode)
	{
		// Only error codes -3 and -1 are remembered
		if ((errorCode == -3) || (errorCode == -1))
		{
			audioPlayer.lastErrorMessage = message;
		}
	}
}
