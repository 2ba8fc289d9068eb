/*
 * Background step that reads an asset track's tags with MediaMetadataRetriever. It passes the
 * descriptor's offset and length, so only that asset's bytes are read. The constructor decides the
 * work: with a tag listener the tags are read, with a stream listener none are.
 */
package com.ixlerel.dev6618.app54804;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset track, opened by the screen as an AssetFileDescriptor.
 */
public class AssetInfoTask extends MetadataTask<AssetFileDescriptor> {

	public AssetInfoTask(TrackInfoListener listener) {
		tagListener = listener;
	}

	/** For a screen that shows only stream status: an asset has none, so no tags are read. */
	public AssetInfoTask(StreamMetadataTask.Listener listener) {
		streamListener = listener;
	}

	@Override
	protected Object doInBackground(AssetFileDescriptor... files) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Returns before setDataSource, but the finally block still releases the retriever and
			// closes the descriptor, so the task always disposes of files[0].
			if (tagListener == null) {
				return null;
			}
			retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
			return readTags(retriever);
		} catch (RuntimeException e) {
			// unreadable: no tags
			return new TrackInfo();
		} finally {
			try {
				retriever.release();
				files[0].close();
			} catch (IOException e) {
				// nothing more to release
			}
		}
	}
}
