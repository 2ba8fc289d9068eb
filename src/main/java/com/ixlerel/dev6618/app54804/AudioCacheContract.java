/*
 * Holds the listener type through which a cache map reports state changes. AudioCacheMap.setState
 * calls it only when the new state differs from the old one.
 */
package com.ixlerel.dev6618.app54804;

/**
 * What the audio cache service offers its clients; AudioCacheService implements it.
 */
public interface AudioCacheContract
{
	/**
	 * Told each time the state of a cache entry changes, with the entry's key.
	 */
	interface AudioCacheStatusListener
	{
		void onStatusChanged(String fileName, CacheItem.CacheState state);
	}
}
