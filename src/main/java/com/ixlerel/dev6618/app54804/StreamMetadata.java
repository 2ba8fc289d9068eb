/*
 * Holds one parse of a status page. parse builds a new instance for each page, while empty hands
 * out one shared placeholder whose numbers are 0 and whose title is empty.
 */
package com.ixlerel.dev6618.app54804;

/**
 * The status a live stream's server reports on its status page (/7.html): listener counts, whether
 * the stream is up, its bitrate and the song playing.
 */
public class StreamMetadata {

	private static final StreamMetadata EMPTY = new StreamMetadata();

	/** 0 when the stream is down. */
	public int status;
	public int currentListeners;
	public int uniqueListeners;
	public int peakListeners;
	public int maxListeners;
	public int bitrate;
	private String songTitle = "";

	/** The one instance that stands for "no status"; callers compare with ==. */
	public static StreamMetadata empty() {
		return EMPTY;
	}

	public String getSongTitle() {
		return songTitle;
	}

	/**
	 * Reads a status page: "current,status,peak,max,unique,bitrate,song title" inside the page's
	 * markup. Returns null when the page holds no such line.
	 */
	static StreamMetadata parse(String page) {
		// Tags are stripped before the split, and the limit of 7 keeps commas inside the song
		// title. For example, 3,1,10,100,7,128,A, B gives 3 current listeners, status 1, peak 10,
		// max 100, 7 unique, bitrate 128 and the title "A, B".
		String[] values = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (values.length < 7) {
			return null;
		}
		StreamMetadata metadata = new StreamMetadata();
		// One unreadable number rejects the whole page rather than leaving that field at 0.
		try {
			metadata.currentListeners = Integer.parseInt(values[0].trim());
			metadata.status = Integer.parseInt(values[1].trim());
			metadata.peakListeners = Integer.parseInt(values[2].trim());
			metadata.maxListeners = Integer.parseInt(values[3].trim());
			metadata.uniqueListeners = Integer.parseInt(values[4].trim());
			metadata.bitrate = Integer.parseInt(values[5].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		metadata.songTitle = values[6].trim();
		return metadata;
	}
}
