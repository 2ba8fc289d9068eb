/*
 * A plain holder with one string per tag; a tag that was not found stays null.
 */
package com.ixlerel.dev6618.app54804;

/**
 * The tags read from a track's own file.
 */
public class TrackInfo {
	public String title;
	public String artist;
	public String album;
	public String year;
}
