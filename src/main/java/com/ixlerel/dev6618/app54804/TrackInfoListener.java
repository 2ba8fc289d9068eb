package com.ixlerel.dev6618.app54804;

/**
 * Receives the tags that AssetInfoTask or LocalInfoTask read, or null when there are none.
 */
public interface TrackInfoListener {
	void onTrackInfo(TrackInfo info);
}
