/*
 * Keeps the tracks in items in their own order and, once shuffled, a second list that holds the
 * same objects in random order. currentIndex is an index into items, and every public index passes
 * through order(), so callers only ever see display positions. The expander fills a list from
 * resources and feeds and copies its String fields across by name in build. The loader writes the
 * String fields, modes, items, current index and shuffle order as JSON, and reads them back into a
 * new Playlist.
 */
package com.ixlerel.dev6618.app54804;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks a player screen shows and AudioService plays, with the current track, the shuffle
 * order and the repeat mode. The tracks keep their own order; with shuffleMode SHUFFLE they show
 * and play in the order the last shuffle() made. PlaylistExpander builds one from a screen's string
 * arrays (reading the feeds it names); PlaylistLoader saves one to a file of the app's own and loads
 * it again.
 */
public class Playlist {

	public enum PlaylistOrder {SEQUENTIAL, SHUFFLE}

	public enum RepeatMode {OFF, ONE_TRACK, ALL_TRACKS}

	public enum PlaylistSource {AUTOMATIC}

	/** Why the playlist moves to the next track: the user asked, or the last one ended. */
	public enum AdvanceReason {MANUAL, TRACK_ENDED}

	private static final Random random = new Random();

	/** The asset folder the list was built from; it also tells one playlist from another. */
	public String id;
	public String name;
	public String folder;
	public String ownerClassName;
	public PlaylistSource source;
	public PlaylistOrder shuffleMode = PlaylistOrder.SEQUENTIAL;
	public RepeatMode repeatMode = RepeatMode.OFF;
	public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
	/** The current track's index in the tracks' own order. */
	int currentIndex = -1;

	/** Descriptive fields the playlist services carry over from a list to its expansion. */
	public String description, author, imageUrl, category, website, homepage, link, subtitle, artist,
			album, genre, copyright, artwork, artworkUrl, artUrl, coverImage, coverUrl, icon, iconUrl,
			type, key, label, lastUpdated, path, tracksFile, sourceUrl, sourceId, sourceName, sourcePath,
			sourceType, sortOrder, playMode, shuffle, repeat, autoPlay, continuous, position, options,
			extra, extras, metadata, attributes;

	private final List<AudioItem> items = new ArrayList<>();
	/**
	 * Null until shuffle() or a load fills it; while it is null, SHUFFLE mode still shows the
	 * tracks in their own order.
	 */
	private List<AudioItem> shuffled;

	/** The tracks in the order they show and play in. */
	private List<AudioItem> order() {
		return shuffleMode == PlaylistOrder.SHUFFLE && shuffled != null ? shuffled : items;
	}

	/**
	 * Pairs types with files up to the shorter array and answers true as soon as one entry parses
	 * as FEED, which means the list holds a feed to read.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		String[] types = context.getResources().getStringArray(typesResId);
		String[] files = context.getResources().getStringArray(filesResId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (AudioItem.TrackType.parse(types[i], files[i]) == AudioItem.TrackType.FEED) {
				return true;
			}
		}
		return false;
	}

	/** Comparing playlists needs no shared set-up here; kept for the screens that ask for it first. */
	public static void ensureInitialized() {
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index) {
		// The index is a display position: in SHUFFLE mode with a shuffle made, it reads from
		// shuffled, otherwise from items; an index out of range gives null.
		return isValidIndex(index) ? order().get(index) : null;
	}

	public String getUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.uri : null;
	}

	public int getCurrentIndex() {
		// Translates the stored natural index into a display position. With items [A, B, C],
		// shuffled [C, A, B] and currentIndex 0 (A), this returns 1. An invalid stored value such
		// as -1 is returned as it is.
		return isValidIndex(currentIndex) ? indexOf(items.get(currentIndex)) : currentIndex;
	}

	public void setCurrentIndex(int index) {
		// The reverse mapping: in the same example, setCurrentIndex(0) finds C at display position
		// 0 and stores 2. An out-of-range index is stored unchanged, so -1 marks that no track is
		// current.
		currentIndex = isValidIndex(index) ? items.indexOf(order().get(index)) : index;
	}

	public boolean isCurrentIndex(int index) {
		return index == getCurrentIndex();
	}

	public AudioItem getCurrentItem() {
		return isValidIndex(currentIndex) ? items.get(currentIndex) : null;
	}

	public int indexOf(AudioItem item) {
		return order().indexOf(item);
	}

	public int indexOfUri(String uri) {
		List<AudioItem> order = order();
		for (int i = 0; i < order.size(); i++) {
			if (TextUtils.equals(order.get(i).uri, uri)) {
				return i;
			}
		}
		return -1;
	}

	public void previous() {
		int index = getCurrentIndex();
		// At the first track, or with no current track (-1), this wraps to the last display
		// position: with size 3, index 0 gives 2. An empty list is left alone.
		if (index > 0) {
			setCurrentIndex(index - 1);
		} else if (!items.isEmpty()) {
			setCurrentIndex(items.size() - 1);
		}
	}

	/**
	 * Moves to the track that follows. When a track ended, the repeat mode decides: ONE_TRACK stays,
	 * ALL_TRACKS wraps round, OFF stops after the last. Returns false when there is none to play.
	 */
	public boolean next(AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		int index = getCurrentIndex();
		// Repeating one track applies only to a track that ended and only while a track is
		// current; a manual next always moves on. With no current track, index is -1, so the next
		// step starts at position 0.
		if (reason == AdvanceReason.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(index)) {
			return true;
		}
		if (index + 1 < items.size()) {
			setCurrentIndex(index + 1);
			return true;
		}
		// At the last position, e.g. index 2 of 3, a manual next or ALL_TRACKS wraps to 0; a track
		// that ended with OFF returns false and keeps the current track.
		if (reason == AdvanceReason.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
			setCurrentIndex(0);
			return true;
		}
		return false;
	}

	/** Makes a new random order for SHUFFLE; the current track stays current. */
	public void shuffle() {
		// The current track survives because currentIndex names a track in items, not a shuffled
		// position; getCurrentIndex simply finds that track in the new order.
		shuffled = new ArrayList<>(items);
		Collections.shuffle(shuffled, random);
	}

	public boolean isSameAs(Playlist other) {
		// Identity is the id alone, so two lists with the same id but different tracks count as
		// the same here.
		return other != null && TextUtils.equals(id, other.id);
	}

	public boolean hasSameOrder(Playlist other) {
		// Compares display orders position by position through getItem on both sides, so the same
		// tracks shuffled differently do not match.
		if (other == null || other.items.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!getItem(i).isSameAs(other.getItem(i))) {
				return false;
			}
		}
		return true;
	}

	public boolean isEqualTo(Object other) {
		return other instanceof Playlist && isSameAs((Playlist) other) && hasSameOrder((Playlist) other);
	}

	/** The descriptive String fields of a class, which build() and the loader carry over by name. */
	private static List<Field> textFields(Class<?> type) {
		// getFields returns only public fields, inherited ones included. Any public String field
		// added to Playlist is therefore saved and loaded, and one added to PlaylistExpander is
		// copied by build when Playlist has a field of that name.
		List<Field> fields = new ArrayList<>();
		for (Field field : type.getFields()) {
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * Builds a playlist from a screen's four string arrays. The services' expansion (addTracks) also
	 * reads each feed entry and puts the feed's items in its place.
	 */
	public static class PlaylistExpander {

		public String assetPath;
		public String name;
		public String ownerClassName;
		public PlaylistSource source;
		public PlaylistOrder order;
		public RepeatMode repeatMode;
		public int currentIndex = -1;

		public String description, author, imageUrl, category, website, homepage, link, subtitle, artist,
				album, genre, copyright, artwork, artworkUrl, artUrl, coverImage, coverUrl, icon, iconUrl,
				type, key, label, lastUpdated, path, tracksFile, sourceUrl, sourceId, sourceName, sourcePath,
				sourceType, sortOrder, playMode, shuffle, repeat, autoPlay, continuous, position, options,
				extra, extras, metadata, attributes;

		private final List<AudioItem> items = new ArrayList<>();
		private volatile boolean pending = true;
		private volatile boolean running;
		private volatile boolean cancelled;
		/**
		 * Set by a failed feed read and never cleared; build then returns null even though the
		 * other entries were added.
		 */
		private volatile boolean failed;

		public PlaylistExpander(Context context) {
		}

		public PlaylistExpander(String id, String name) {
			this.assetPath = id;
			this.name = name;
		}

		/** Adds the tracks the arrays name as they are, without reading feeds. */
		public PlaylistExpander fromResources(Context context, int filesResId, int titlesResId,
				int descriptionsResId, int typesResId) {
			add(context.getResources().getStringArray(filesResId), context.getResources().getStringArray(titlesResId),
					context.getResources().getStringArray(descriptionsResId), context.getResources().getStringArray(typesResId),
					false);
			return this;
		}

		/** Adds the tracks the arrays name, each feed entry replaced by the items the feed lists. */
		public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
			add(files, titles, descriptions, types, true);
			return this;
		}

		private void add(String[] files, String[] titles, String[] descriptions, String[] types, boolean expand) {
			pending = false;
			running = true;
			try {
				for (int i = 0; i < files.length && !cancelled; i++) {
					// files drives the loop: when the titles, descriptions or types arrays are
					// shorter, the rest of the entries get "" or a null type, which parse settles
					// from the file.
					String title = i < titles.length ? titles[i] : "";
					String description = i < descriptions.length ? descriptions[i] : "";
					AudioItem.TrackType trackType = AudioItem.TrackType.parse(i < types.length ? types[i] : null, files[i]);
					// A failed feed does not stop the loop, so later entries are still read, but
					// failed makes build return null.
					if (expand && trackType == AudioItem.TrackType.FEED) {
						readFeed(files[i]);
					} else {
						items.add(new AudioItem(files[i], title, description, trackType));
					}
				}
			} finally {
				running = false;
			}
		}

		/**
		 * Reads an RSS feed: each item with an enclosure (or a link) becomes a track. A feed that
		 * can't be read, answers with an error status or isn't RSS makes the expansion fail.
		 */
		private void readFeed(String url) {
			// This is blocking network I/O on the calling thread, so addTracks must not run on the
			// main thread, where Android throws NetworkOnMainThreadException.
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				try (InputStream in = connection.getInputStream()) {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, null);
					AudioItem item = null;
					boolean rss = false;
					for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !cancelled; event = parser.next()) {
						String tag = parser.getName();
						if (event == XmlPullParser.START_TAG && parser.getDepth() == 1) {
							// Depth 1 is the root element, so rss ends up true only when the
							// document's root is <rss>.
							rss = "rss".equals(tag);
						}
						// Tags count toward a track only between <item> and </item>; the channel's
						// own title and description are skipped because item is null there.
						if (event == XmlPullParser.START_TAG && "item".equals(tag)) {
							item = new AudioItem(null, "", "", AudioItem.TrackType.URL);
						} else if (event == XmlPullParser.START_TAG && item != null) {
							if ("enclosure".equals(tag)) {
								// An enclosure's url replaces whatever uri the item holds, while a
								// link only fills a uri that is still null, so the enclosure wins
								// whichever comes first.
								item.uri = parser.getAttributeValue(null, "url");
							} else if ("title".equals(tag)) {
								item.title = parser.nextText();
							} else if ("description".equals(tag)) {
								item.description = parser.nextText();
							} else if ("link".equals(tag) && item.uri == null) {
								item.uri = parser.nextText();
							}
						} else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
							if (item != null && item.uri != null) {
								items.add(item);
							}
							item = null;
						}
					}
					// A cancel ends the loop early without counting as a failure, and the items
					// read so far stay.
					if (!rss && !cancelled) {
						throw new XmlPullParserException("Not an RSS feed: " + url);
					}
				} finally {
					connection.disconnect();
				}
			} catch (IOException | XmlPullParserException e) {
				e.printStackTrace();
				failed = true;
			}
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isRunning() {
			return running;
		}

		/** Created and not yet set to work. */
		public boolean isPending() {
			return pending;
		}

		/** The playlist built, or null when a feed could not be read. */
		public Playlist build() {
			if (failed) {
				return null;
			}
			Playlist playlist = new Playlist();
			// Copies each public String field into the Playlist field of the same name, e.g.
			// description to description.
			for (Field own : textFields(PlaylistExpander.class)) {
				try {
					Playlist.class.getField(own.getName()).set(playlist, own.get(this));
				} catch (NoSuchFieldException e) {
					// assetPath: it becomes the playlist's id and folder below
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			playlist.id = assetPath;
			playlist.folder = assetPath;
			playlist.source = source;
			// A null order or repeat mode keeps the playlist's defaults, SEQUENTIAL and OFF.
			if (order != null) {
				playlist.shuffleMode = order;
			}
			if (repeatMode != null) {
				playlist.repeatMode = repeatMode;
			}
			// The built list has no shuffled order, so SHUFFLE shows the tracks in their own order
			// until shuffle() is called.
			playlist.items.addAll(items);
			// currentIndex is taken as a natural index; -1, or 5 with three tracks, both become
			// -1.
			playlist.currentIndex = playlist.isValidIndex(currentIndex) ? currentIndex : -1;
			return playlist;
		}
	}

	/**
	 * Saves a playlist to a JSON file in the app's files and loads it again, with the time it was
	 * saved, which the playlist services compare against a maximum age.
	 */
	public static class PlaylistLoader {

		public enum LoaderState {IDLE, LOADING, SAVING, DONE, FAILED, CANCELLED}

		/**
		 * volatile so that another thread can read the state, or set it to CANCELLED, while load
		 * runs.
		 */
		public volatile LoaderState state = LoaderState.IDLE;
		public long timestamp;

		private Playlist playlist;
		private JSONObject json;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/** Reads the file; a missing file throws FileNotFoundException. */
		public void load(Context context, String fileName) throws IOException {
			state = LoaderState.LOADING;
			try (InputStream in = context.openFileInput(fileName)) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// Setting state to CANCELLED from another thread stops the read between 8192-byte
				// chunks; load then returns without parsing, and json keeps its previous value.
				for (int n; (n = in.read(buffer)) != -1 && state != LoaderState.CANCELLED; ) {
					bytes.write(buffer, 0, n);
				}
				if (state == LoaderState.CANCELLED) {
					return;
				}
				json = new JSONObject(bytes.toString("UTF-8"));
				// A file without a timestamp throws JSONException, which is rethrown as
				// IOException with state FAILED.
				timestamp = json.getLong("timestamp");
				state = LoaderState.DONE;
			} catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException(e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
		}

		/** The playlist the loaded file holds. */
		public Playlist createPlaylist(Context context) {
			Playlist loaded = new Playlist();
			try {
				for (Field field : textFields(Playlist.class)) {
					// optString with a null fallback brings absent keys back as null, which
					// matches save, since it leaves null fields out.
					field.set(loaded, json.optString(field.getName(), null));
				}
				// shuffleMode, repeatMode, each item's type and currentIndex are required: a
				// missing key throws JSONException, which becomes IllegalStateException, and an
				// unknown enum name throws IllegalArgumentException from valueOf.
				loaded.source = json.has("source") ? PlaylistSource.valueOf(json.getString("source")) : null;
				loaded.shuffleMode = PlaylistOrder.valueOf(json.getString("shuffleMode"));
				loaded.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
				JSONArray array = json.getJSONArray("items");
				for (int i = 0; i < array.length(); i++) {
					JSONObject entry = array.getJSONObject(i);
					AudioItem item = new AudioItem(entry.optString("uri", null), entry.optString("title", null),
							entry.optString("description", null), AudioItem.TrackType.valueOf(entry.getString("type")));
					item.album = entry.optString("album", null);
					item.artist = entry.optString("artist", null);
					item.year = entry.optString("year", null);
					loaded.items.add(item);
				}
				loaded.currentIndex = json.getInt("currentIndex");
				JSONArray shuffled = json.optJSONArray("shuffled");
				if (shuffled != null) {
					loaded.shuffled = new ArrayList<>();
					for (int i = 0; i < shuffled.length(); i++) {
						// Each stored number is an index into items, so shuffled holds the same
						// objects, and getCurrentIndex can find the current track in it.
						loaded.shuffled.add(loaded.items.get(shuffled.getInt(i)));
					}
				}
			} catch (JSONException | IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			return loaded;
		}

		/** Writes the playlist given to the constructor, stamped with the time now. */
		public void save(Context context, String fileName) throws IOException {
			state = LoaderState.SAVING;
			try {
				JSONObject out = new JSONObject();
				for (Field field : textFields(Playlist.class)) {
					// Only String fields go through this loop, and putOpt drops nulls; playerState
					// is not written at all, so a loaded list starts Stopped.
					out.putOpt(field.getName(), field.get(playlist));
				}
				out.putOpt("source", playlist.source != null ? playlist.source.name() : null);
				out.put("shuffleMode", playlist.shuffleMode.name());
				out.put("repeatMode", playlist.repeatMode.name());
				out.put("currentIndex", playlist.currentIndex);
				JSONArray array = new JSONArray();
				for (AudioItem item : playlist.items) {
					array.put(new JSONObject().putOpt("uri", item.uri).putOpt("title", item.title)
							.putOpt("description", item.description).put("type", item.type.name())
							.putOpt("album", item.album).putOpt("artist", item.artist).putOpt("year", item.year));
				}
				out.put("items", array);
				if (playlist.shuffled != null) {
					JSONArray shuffled = new JSONArray();
					for (AudioItem item : playlist.shuffled) {
						// The shuffle order is stored as indices into items: shuffled [C, A, B]
						// over items [A, B, C] is saved as [2, 0, 1].
						shuffled.put(playlist.items.indexOf(item));
					}
					out.put("shuffled", shuffled);
				}
				// The stamp is taken before writing, so it is set on the loader even when the
				// write then fails.
				timestamp = System.currentTimeMillis();
				out.put("timestamp", timestamp);
				try (OutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
					stream.write(out.toString().getBytes("UTF-8"));
				}
				state = LoaderState.DONE;
			} catch (JSONException | IllegalAccessException e) {
				state = LoaderState.FAILED;
				throw new IOException(e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
		}

		public boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		/** Busy loading. */
		public boolean isRunning() {
			return state == LoaderState.LOADING;
		}

		/** Busy saving. */
		public boolean isPending() {
			return state == LoaderState.SAVING;
		}

		public boolean hasFailed() {
			return state == LoaderState.FAILED;
		}
	}
}
