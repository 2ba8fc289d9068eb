/*
 * Runs the retriever in the background and returns a TrackInfo, which MetadataTask.onPostExecute
 * passes to the tag listener. When the task was built with a stream listener instead, nothing is
 * read.
 */
package com.ixlerel.dev6618.app54804;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track given by its path or its http(s) address.
 */
public class LocalInfoTask extends MetadataTask<String> {

	public LocalInfoTask(TrackInfoListener listener) {
		tagListener = listener;
	}

	/** For a screen that shows only stream status: a file has none, so no tags are read. */
	public LocalInfoTask(StreamMetadataTask.Listener listener) {
		streamListener = listener;
	}

	@Override
	protected Object doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (tagListener == null) {
				return null;
			}
			// The case-insensitive match sends http and https addresses through the overload that
			// takes request headers, here none; anything else is opened as a path.
			if (uris[0].matches("(?i)https?://.*")) {
				retriever.setDataSource(uris[0], new HashMap<String, String>());
			} else {
				retriever.setDataSource(uris[0]);
			}
			return readTags(retriever);
		} catch (RuntimeException e) {
			// unreadable: no tags
			return new TrackInfo();
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				// nothing more to release
			}
		}
	}
}
