/*
 * The single constant STREAM is the only mode a screen can be given.
 */
package com.ixlerel.dev6618.app54804;

/**
 * How the player screens play their tracks.
 */
public enum PlayerType {
	STREAM
}
