/*
 * Subclasses do the reading in doInBackground, and each task is given one of the two listeners;
 * onPostExecute, on the main thread, routes the result to whichever one is set.
 */
package com.ixlerel.dev6618.app54804;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * The tasks that fetch a track's information for the track info dialog: the stream status task and
 * the tag tasks. A screen keeps the running one so that it can cancel it.
 */
public abstract class MetadataTask<Params> extends AsyncTask<Params, Void, Object> {

	/** Who gets the result: a tag task's screen gets the tags, a stream-status screen the status. */
	TrackInfoListener tagListener;
	StreamMetadataTask.Listener streamListener;

	/** Reads the tags of the source the retriever was given; a tag it lacks is null. */
	static TrackInfo readTags(MediaMetadataRetriever retriever) {
		TrackInfo info = new TrackInfo();
		info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		return info;
	}

	/** A tag task hands on the tags; a file has no stream status, so a stream listener gets none. */
	@Override
	protected void onPostExecute(Object result) {
		// tagListener wins when it is set, and the result must then be a TrackInfo or the cast
		// throws; without a tag listener, streamListener must be set or this throws
		// NullPointerException.
		if (tagListener != null) {
			tagListener.onTrackInfo((TrackInfo) result);
		} else {
			streamListener.onMetadataLoaded(StreamMetadata.empty());
		}
	}
}
