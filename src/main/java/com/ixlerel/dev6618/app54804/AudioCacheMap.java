/*
 * Keeps one CacheItem per key in a LinkedHashMap that stays in insertion order and is capped by
 * removeEldestEntry, which also deletes the evicted entry's file. Every read and write of items
 * holds the map's own lock. State-change listeners run after the lock is released, but the delete
 * listener runs inside the put that caused the eviction. save writes the entries as a JSON array
 * of objects, and load reads that format back one entry at a time.
 */
package com.ixlerel.dev6618.app54804;

import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio cache: one CacheItem per track URI, in the order the entries were added. It holds at
 * most its capacity; adding one more drops the oldest entry and deletes that entry's file, which
 * the delete listener is told of. The downloaded files live in getDirectory(); the map itself is
 * saved to and loaded from a file in the app's private files.
 */
public final class AudioCacheMap
{
	/**
	 * A map that holds nothing, used as "no map".
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

	public DeleteListener deleteListener;
	/**
	 * Called from setState after the lock is released; when null, nobody is told.
	 */
	public AudioCacheContract.AudioCacheStatusListener statusListener;

	/**
	 * The most entries held at once; the no-argument constructor takes
	 * AudioCacheService.defaultCacheSize().
	 */
	private final int capacity;
	private final LinkedHashMap<String, CacheItem> items;

	public AudioCacheMap()
	{
		this(AudioCacheService.defaultCacheSize(), null);
	}

	public AudioCacheMap(int capacity, DeleteListener deleteListener)
	{
		this.capacity = capacity;
		this.deleteListener = deleteListener;
		items = new LinkedHashMap<String, CacheItem>()
		{
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest)
			{
				// Runs after each new key is inserted. With capacity 3, adding a fourth key makes
				// size 4, so the oldest entry is removed and its file deleted. Updating an
				// existing key does not move it, because the map keeps insertion order.
				if(size() <= AudioCacheMap.this.capacity)
				{
					return false;
				}
				deleteFile(eldest.getKey(), eldest.getValue());
				return true;
			}
		};
	}

	/**
	 * The app's own folder for downloaded audio on the external storage.
	 */
	public String getDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.ixlerel.dev6618.app54804/files/audio_cache").getPath();
	}

	/**
	 * A file name for the download of uri: its own name, led by a hash of the whole URI so that
	 * two URIs ending in the same name get two files.
	 */
	public String generateFileName(String uri)
	{
		// A negative hashCode prints as eight hex digits with no minus sign, and equal URIs always
		// give the same name.
		return Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
	}

	public synchronized CacheItem getItem(String key)
	{
		CacheItem item = items.get(key);
		// Returns CacheItem.empty() for an unknown key instead of null, and adds no entry.
		return item != null ? item : CacheItem.empty();
	}

	public synchronized boolean isCached(String key)
	{
		// True for any entry held, even one whose download has not finished; isDownloaded checks
		// the cached flag instead.
		return items.containsKey(key);
	}

	public synchronized boolean isDownloaded(String key)
	{
		CacheItem item = items.get(key);
		return item != null && item.cached;
	}

	public synchronized CacheItem.CacheState getState(String key)
	{
		CacheItem item = items.get(key);
		return item != null ? item.state : CacheItem.CacheState.NONE;
	}

	public synchronized String getName(String key)
	{
		CacheItem item = items.get(key);
		return item != null ? item.fileName : "";
	}

	/**
	 * The full path of the file of an entry; a key the map does not hold is taken as a file name
	 * in the cache directory.
	 */
	public synchronized String getPath(String key)
	{
		CacheItem item = items.get(key);
		String name = item != null ? item.fileName : key;
		// An entry with no file name yet, or an empty unknown key, gives "" rather than the
		// directory's own path.
		if(name == null || name.length() == 0)
		{
			return "";
		}
		return new File(getDirectory(), name).getPath();
	}

	public synchronized void setFileName(String key, String fileName)
	{
		itemFor(key).fileName = fileName;
	}

	public synchronized void setPath(String key, String path)
	{
		// Only the last path segment is kept and is later resolved against getDirectory():
		// "/x/y/a.mp3" stores "a.mp3".
		itemFor(key).fileName = new File(path).getName();
	}

	public synchronized void setDownloaded(String key, boolean downloaded)
	{
		itemFor(key).cached = downloaded;
	}

	public synchronized void setProgress(String key, int progress)
	{
		itemFor(key).progress = progress;
	}

	public void setState(String key, CacheItem.CacheState state)
	{
		boolean changed;
		synchronized(this)
		{
			CacheItem item = itemFor(key);
			// Compared before assigning, so repeating the same state notifies only once.
			changed = item.state != state;
			item.state = state;
		}
		// The listener runs outside the lock: it broadcasts, and its receivers read the map.
		if(changed && statusListener != null)
		{
			statusListener.onStatusChanged(key, state);
		}
	}

	public void setProgressAndState(String key, int progress, CacheItem.CacheState state)
	{
		// These are two separately locked steps: a reader in between can see the new progress with
		// the old state, and only the state change notifies.
		setProgress(key, progress);
		setState(key, state);
	}

	/**
	 * Copies every entry of other into this map, replacing the entries this map holds under the
	 * same keys.
	 */
	public void mergeFrom(AudioCacheMap other)
	{
		// Copies are taken under other's lock and put under this map's lock, so the two locks are
		// never held together and later changes to other do not reach this map.
		List<Map.Entry<String, CacheItem>> entries = new ArrayList<>();
		synchronized(other)
		{
			for(Map.Entry<String, CacheItem> entry : other.items.entrySet())
			{
				CacheItem copy = new CacheItem();
				copy.fileName = entry.getValue().fileName;
				copy.cached = entry.getValue().cached;
				copy.state = entry.getValue().state;
				copy.progress = entry.getValue().progress;
				entries.add(new java.util.AbstractMap.SimpleEntry<>(entry.getKey(), copy));
			}
		}
		synchronized(this)
		{
			for(Map.Entry<String, CacheItem> entry : entries)
			{
				// When the merged total passes capacity, these puts evict this map's oldest
				// entries and delete their files. A key already held keeps its place in the order.
				items.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Writes the map to the private file fileName. A cancelled save leaves the file as it was.
	 */
	public void save(Context context, String fileName, CancelableTask task) throws IOException
	{
		JSONArray array = new JSONArray();
		try
		{
			synchronized(this)
			{
				for(Map.Entry<String, CacheItem> entry : items.entrySet())
				{
					// Checked for each entry; returning here leaves the saved file untouched,
					// since nothing has been written yet.
					if(task.isCancelled())
					{
						return;
					}
					CacheItem item = entry.getValue();
					// These field names are the ones load reads back, and the state is stored by
					// its enum name.
					array.put(new JSONObject()
							.put("key", entry.getKey())
							.put("fileName", item.fileName)
							.put("cached", item.cached)
							.put("state", item.state.name())
							.put("progress", item.progress));
				}
			}
		}
		catch(JSONException e)
		{
			throw new IOException(e);
		}
		// Written beside the file and then moved over it, so a failed write never leaves half a map.
		File file = context.getFileStreamPath(fileName);
		File temp = context.getFileStreamPath(fileName + ".tmp");
		FileOutputStream out = new FileOutputStream(temp);
		try
		{
			out.write(array.toString().getBytes("UTF-8"));
		}
		finally
		{
			out.close();
		}
		// A cancel during the write discards the temp file and leaves the previous map file in
		// place.
		if(task.isCancelled())
		{
			temp.delete();
		}
		else if(!temp.renameTo(file))
		{
			temp.delete();
			throw new IOException("Unable to write " + file);
		}
	}

	/**
	 * Reads the entries of the private file fileName into this map. Throws FileNotFoundException
	 * when there is no such file.
	 */
	public void load(Context context, String fileName, CancelableTask task) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// openFileInput throws FileNotFoundException for a missing file, which lets
		// AudioCacheLoader tell "no map" apart from a bad one.
		InputStream in = context.openFileInput(fileName);
		try
		{
			byte[] buffer = new byte[8192];
			int count;
			while((count = in.read(buffer)) != -1)
			{
				bytes.write(buffer, 0, count);
			}
		}
		finally
		{
			in.close();
		}
		try
		{
			JSONArray array = new JSONArray(bytes.toString("UTF-8"));
			// Entries are added as they are read. A cancel or a bad entry partway through leaves
			// the earlier entries in the map, and a file with more entries than capacity evicts
			// the first ones and deletes their files.
			for(int i = 0; i < array.length() && !task.isCancelled(); i++)
			{
				JSONObject object = array.getJSONObject(i);
				CacheItem item = new CacheItem();
				item.fileName = object.getString("fileName");
				item.cached = object.getBoolean("cached");
				// valueOf throws IllegalArgumentException for an unknown state name, which is
				// reported below as a bad file.
				item.state = CacheItem.CacheState.valueOf(object.getString("state"));
				item.progress = object.getInt("progress");
				synchronized(this)
				{
					items.put(object.getString("key"), item);
				}
			}
		}
		catch(JSONException | IllegalArgumentException e)
		{
			throw new IOException("Bad cache file " + fileName, e);
		}
	}

	/**
	 * Callers must hold the map's lock. An unknown key gets a fresh entry, and when the map is
	 * full that insertion evicts the oldest entry and deletes its file.
	 */
	private CacheItem itemFor(String key)
	{
		CacheItem item = items.get(key);
		if(item == null)
		{
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	private void deleteFile(String key, CacheItem item)
	{
		// An entry with no file name has nothing on disk, so nothing is deleted and the listener
		// is not told. The listener hears only about files that existed, getting the entry's key
		// and whether delete succeeded.
		if(item.fileName == null || item.fileName.length() == 0)
		{
			return;
		}
		File file = new File(getDirectory(), item.fileName);
		if(file.exists())
		{
			boolean deleted = file.delete();
			if(deleteListener != null)
			{
				deleteListener.onDeleted(key, file.getPath(), deleted);
			}
		}
	}

	/**
	 * Told when dropping an entry deleted its file, or failed to.
	 */
	public interface DeleteListener
	{
		void onDeleted(String fileName, String fullPath, boolean deleted);
	}
}
