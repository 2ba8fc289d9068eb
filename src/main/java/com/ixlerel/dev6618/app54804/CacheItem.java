/*
 * A plain mutable record with public fields; a new one has an empty file name, cached false, state
 * NONE and progress 0.
 */
package com.ixlerel.dev6618.app54804;

/**
 * One entry of an AudioCacheMap: the name of the downloaded file in the cache directory, whether
 * that file is complete, the entry's state and the stored play progress.
 */
public final class CacheItem
{
	public String fileName = "";
	public boolean cached;
	public CacheState state = CacheState.NONE;
	public int progress;

	/**
	 * A fresh entry for a key the cache does not hold.
	 */
	public static CacheItem empty()
	{
		return new CacheItem();
	}

	public enum CacheState
	{
		NONE, QUEUED, DOWNLOADING, DOWNLOADED, STREAMING, PLAYING, PAUSED, STOPPED, READY, ERROR, CANCELLED
	}
}
