/*
 * It has a single callback, so a lambda or an anonymous class can receive the tags.
 */
package com.ixlerel.dev6618.app54804;

/**
 * Receives the tags that AssetInfoTask or LocalInfoTask read; those it could not read are null.
 */
public interface TrackInfoListener {
	void onTrackInfo(TrackInfo info);
}
