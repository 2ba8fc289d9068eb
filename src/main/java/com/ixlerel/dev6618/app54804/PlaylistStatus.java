/*
 * Names each phase of a load, an expansion or a save, with separate end states for success, error
 * and cancellation.
 */
package com.ixlerel.dev6618.app54804;

/**
 * The state of a playlist service's last load, expansion or save, as it records it.
 */
public enum PlaylistStatus {
	UNKNOWN,
	FRESH,
	STALE,
	NOT_FOUND,
	LOADING,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
