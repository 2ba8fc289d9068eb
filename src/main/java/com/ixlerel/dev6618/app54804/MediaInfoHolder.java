package com.ixlerel.dev6618.app54804;

/**
 * The media information a player screen keeps while the cache service is bound; it holds none yet.
 */
public final class MediaInfoHolder {
}
