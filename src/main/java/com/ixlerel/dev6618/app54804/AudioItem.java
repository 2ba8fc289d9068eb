/*
 * Describes one playlist track and carries it between components as a Parcelable. TrackType says
 * how uri is read, and parse derives it from a playlist's type name, falling back on the uri's
 * shape. Two items count as the same track when their type and uri match, whatever their titles.
 */
package com.ixlerel.dev6618.app54804;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: where its audio is (uri, read according to its type) and what it shows.
 */
public class AudioItem implements Parcelable {

	/** The kinds of entry a playlist's track_types array names. */
	public enum TrackType {
		ASSET, FILE, URL, STREAM, FEED;

		public boolean isLiveStream() {
			return this == STREAM;
		}

		/** Reads a track_types entry ("asset", "file", "url", "stream" or "feed"). */
		static TrackType parse(String name, String uri) {
			for (TrackType type : values()) {
				if (type.name().equalsIgnoreCase(name)) {
					return type;
				}
			}
			if (uri != null && uri.matches("(?i)https?://.*")) {
				return URL;
			}
			return uri != null && uri.startsWith("/") ? FILE : ASSET;
		}
	}

	/**
	 * Every empty() call returns this one instance.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

	public String uri;
	public String title;
	public String description;
	public String album;
	public String artist;
	public String year;
	public TrackType type;

	public AudioItem(String uri, String title, String description, TrackType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	public static AudioItem empty() {
		return EMPTY;
	}

	public static boolean areSame(AudioItem a, AudioItem b) {
		// Two nulls count as the same track; a null and an item do not.
		return a == b || (a != null && a.isSameAs(b));
	}

	public boolean isSameAs(AudioItem other) {
		return other != null && type == other.type && TextUtils.equals(uri, other.uri);
	}

	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/** Whether the audio lives on a server, so that it can be downloaded into the cache. */
	public boolean isCacheable() {
		// Only STREAM, URL and FEED items whose uri is http or https qualify.
		return type != TrackType.ASSET && type != TrackType.FILE && isRemote();
	}

	/** Whether the uri is a web address that a share text can carry. */
	public boolean isRemote() {
		return uri != null && uri.matches("(?i)https?://.*");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(album);
		out.writeString(artist);
		out.writeString(year);
		// type is written by its name, so it must not be null here.
		out.writeString(type.name());
	}

	public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so uri, title and description are read in
			// the order writeToParcel wrote them. The reads after this must keep that order too.
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
			item.album = in.readString();
			item.artist = in.readString();
			item.year = in.readString();
			item.type = TrackType.valueOf(in.readString());
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
