/*
 * Runs playlist work queued by intents: loading a playlist from a file, expanding the current
 * playlist with tracks from resource string arrays, and saving it, with each outcome sent as a
 * local broadcast. IntentService hands queued intents to onHandleIntent one at a time on a worker
 * thread, while onStartCommand handles cancel intents on the main thread as soon as they arrive.
 * Every status change goes to a volatile field and to SharedPreferences, so the static getStatus
 * helpers can read progress without the service. A successful load or expand replaces the static
 * currentPlaylist, which expand and save read later, so one of them or setCurrentPlaylist must
 * come first.
 */
package com.ixlerel.dev6618.app54804;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1577666823_45b9d18e29_77e9bf8c70_PlaylistManager extends IntentService
{
	/**
	 * Set in onCreate; every broadcast in this class goes through it and stays inside the app
	 * process.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written by setStatus on the worker thread and read on the main thread by onDestroy, hence
	 * volatile; broadcasts copy its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Replaced on each load and each save; the main thread can mark it CANCELLED while the worker
	 * thread is using it.
	 */
	private volatile Playlist.PlaylistLoader fileHandler;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only ever set to true, so once a cancel arrives, every later load handled by this service
	 * instance is reported as CANCELLED_LOADING.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives this service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Constructs the service.
	 */
	public Audioplayer_1577666823_45b9d18e29_77e9bf8c70_PlaylistManager()
	{
		// The name is only used for IntentService's worker thread.
		super("Audioplayer_1577666823_45b9d18e29_77e9bf8c70_PlaylistManager");
		// Only the field is set; the stored preference keeps its old value until the first
		// setStatus.
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Creates an intent that makes this service load the playlist from the
	 * given file without an age limit.
	 * 
	 * @see IntentService
	 */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		// A max age of 0 turns off the staleness check in loadPlaylist, whereas a load intent
		// without this extra gets a default of 86400000 ms (one day) in onHandleIntent.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1577666823_45b9d18e29_77e9bf8c70_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	
	/**
	 * Returns a playlist only when the file loads and is fresh enough; otherwise it returns null
	 * with the status left as STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the loader
	 * was cancelled.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
	{
		fileHandler = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		
		if (fileHandler != null)
		{
			try
			{
				// Taken before loading, so the age is measured from when the load started.
				final long now = System.currentTimeMillis();
				fileHandler.load(this, filename);

				if (!fileHandler.isCancelled() && !fileHandler.hasFailed())
				{
					// check age if playlist is allowed to be stale.
					final long age = now - fileHandler.timestamp;

					// With maxAgeMillisecs 86400000 and a file timestamp two days old, age is
					// 172800000, so the playlist is STALE and null is returned; a timestamp in the
					// future gives a negative age and is treated as stale too.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = fileHandler.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before onHandleIntent checks for
						// cancellation, so it may hold a playlist that is then reported as
						// cancelled.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (!fileHandler.isCancelled())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch has to stay above the IOException one, because Java rejects a catch
				// for a subclass placed after its superclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the stored status, so it works from any component without the service running; a
	 * missing key gives UNKNOWN, and valueOf throws IllegalArgumentException if the stored string
	 * is not a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null)
		{
			if (prefs.contains(PREF_STATUS))
			{
				status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		// if some operation is running kill it
		if (status != PlaylistStatus.SAVING && fileHandler != null && (fileHandler.isRunning() || fileHandler.isPending()))
		{
			// A loader used for a running save is left alone so the file is written completely;
			// any other running or pending load is cancelled.
			fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				// Stored first so isLoadingOrExpanding returns true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final Intent broadcastIntent = new Intent();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// For a null name the error broadcast has no filename extra, since broadcastError
				// leaves out null values.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// if loading was not cancelled.
					if (!cancelled && (fileHandler == null || !fileHandler.isCancelled()) && (expander == null || !expander.isCancelled()))
					{
						// A null playlist here means the status is STALE, NOT_FOUND or
						// ERROR_LOADING, and EXTRA_STATUS tells receivers which one.
						if (playlist != null)
						{
							if (playlist != null)
							{
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// save loaded playlist as current playlist.
								currentPlaylist = playlist;

								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// The status left by loadPlaylist is replaced, so receivers only see the
						// cancellation.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist expanded = null;
				// Copied into a local so a concurrent setCurrentPlaylist cannot change the
				// playlist partway through expanding.
				final Playlist playlist1 = currentPlaylist;
				
				if (playlist1 != null)
				{
					final String playlistId = playlist1.id;
					// Every id falls back to 0 when its extra is missing; Resources.getStringArray
					// throws Resources.NotFoundException for an id that does not exist.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, since "".equals(null) is false, and
					// savePlaylist then reports ERROR_SAVING for it.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ? true : false);

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist1.id);
					}
					else
					{
						if (playlist1 != null)
						{
							final Resources resources = getResources();
							
							if (resources != null)
							{
								expander = new Playlist.PlaylistExpander(playlist1.id, playlist1.name);
								
								if (expander != null)
								{
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);

									// The new playlist keeps the same id and name and takes
									// artist, album, genre and artwork from the current one.
									expander.artist = playlist1.artist;
									expander.album = playlist1.album;
									expander.genre = playlist1.genre;
									expander.artwork = playlist1.artwork;
									expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}

					// Checked after building, so a cancel that arrives during addTracks or build
					// wins over a finished result.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else
					{
						if (expanded != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(expanded);

							if (expanded != null)
							{
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// save expanded playlist as current playlist.
								currentPlaylist = expanded;

								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}

							if (saveAfterExpanding)
							{
								// Runs on the same worker thread after the expanded broadcast, and
								// sends its own saved or error broadcast.
								savePlaylist(expanded, filename);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else
				{
					// With no current playlist there is neither a filename nor an id to put in the
					// error broadcast.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Because intents are handled in order, a save queued after a load or expand sees
				// the playlist they produced.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		// Cancel is handled here because onHandleIntent would see it only after the queued work;
		// the intent is still handed on to super, which queues it for onHandleIntent.
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				
				if (fileHandler != null)
				{
					fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (expander != null)
				{
					expander.cancel();
				}
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The new loader also becomes fileHandler, which is why onDestroy skips it while the status is
	 * SAVING.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			// Needed again here because the expand path calls this method directly, without going
			// through the SAVING set for ACTION_SAVE.
			setStatus(PlaylistStatus.SAVING);
			fileHandler = new Playlist.PlaylistLoader(playlist);
			
			if (fileHandler != null)
			{
				try
				{
					fileHandler.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status says which stage failed; the filename and id are added only when they
		// are not null.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistSaved(final String filename)
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		// The field is set first, so broadcasts sent right after read the new value.
		putStatusPref(PREF_STATUS, status);
	}

	/** Writes the given status of the playlist into the preferences. */
	private void putStatusPref(final String key, final PlaylistStatus status)
	{
		// get prefs
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null)
		{
			// write status
			final SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so getStatus in other components sees the new value
				// once this returns; it runs on the worker thread.
				editor.commit();
			}
		}
	}
	
	public static String getPackagePrefix()
	{
		// The same prefix builds the action names, the broadcast names and the preferences file
		// name, so senders and receivers must use these exact strings.
		return "com.ixlerel.dev6618.app54804.Audioplayer_1577666823_45b9d18e29_77e9bf8c70.PlaylistManager.";
	}

	private static final String ACTION_LOAD = getPackagePrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getPackagePrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getPackagePrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getPackagePrefix() + "action.CANCEL";

	private static final String EXTRA_PREFIX = "com.ixlerel.dev6618.app54804.";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String BROADCAST_PREFIX = getPackagePrefix();
	
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "broadcast.ERROR";
	
	/**
	 * Drops the trailing dot, so the preferences file is named after the prefix up to
	 * "PlaylistManager".
	 */
	private static final String PREFS_NAME = getPackagePrefix().substring(0, getPackagePrefix().length() - 1);
	private static final String PREF_STATUS = "STATUS";

	/**
	 * @return the currentPlaylist
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		// Lets other code give expand and save a playlist without loading one from a file.
		currentPlaylist = playlist;
	}
	
	/**
	 * These helpers read the last stored status, not whether the service is actually running.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}
