package com.ixlerel.dev6618.app54804;

/**
 * An implementation of the ResultCallback interface.
 */
final class MetadataResultCallback implements StreamMetadataRequest.ResultCallback
{
	private final AudioItem item;
	private final Audioplayer_1578067598_fdc10d9ccd_3dfea292fa player;
	
	MetadataResultCallback(Audioplayer_1578067598_fdc10d9ccd_3dfea292fa player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	/**
	 * Is called when the result was received properly.
	 * 
	 * @param streamMetadata
	 *            The new result.
	 */
	@Override
	public final void onMetadata(StreamMetadata streamMetadata)
	{
		player.onStreamMetadata(item, streamMetadata);
	}

	/**
	 * Is called when an error occured.
	 * 
	 * @param errorMsg
	 *            The error message, kept for the codes -3 and -1.
	 * @param code
	 *            The error code.
	 */
	@Override
	public final void onError(String errorMsg, int code)
	{
		// Other error codes are dropped and leave the last stored message as it was.
		if (code == -3 || code == -1)
		{
			player.metadataError = errorMsg;
		}
	}
}
