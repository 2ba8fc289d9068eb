/*
 * Loads, expands and saves one shared playlist on IntentService's worker thread, one intent at a
 * time, and announces each result as a local broadcast that carries the filename, playlist id or
 * status. Load reads a file, checks its age and stores the result in the static loadedPlaylist.
 * Expand builds a new playlist from that one plus four string-array resources, and can save it
 * afterwards. Each step writes its status to preferences so callers can poll readStatus, while
 * CANCEL is acted on in onStartCommand on the main thread rather than in the queue.
 */
package com.ixlerel.dev6618.app54804;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService running load, expand and save requests one at a time on a worker thread; each
 * step's status is stored in shared preferences so other components can query it through
 * readStatus.
 */
public class Audioplayer_1577666556_4788c5d289_80a0ca489a_PlaylistManager extends IntentService
{
	/**
	 * Shared by actions and broadcasts, and ends with a dot so the suffixes join directly;
	 * getActionPrefix returns it.
	 */
	public static final String broadcastPrefix =
			"com.ixlerel.dev6618.app54804.Audioplayer_1577666556_4788c5d289_80a0ca489a.PlaylistManager.";
	/**
	 * Name of the preferences file that both saveStatus and readStatus open.
	 */
	public static final String PLAYLIST_MANAGER_PREFS =
			"com.ixlerel.dev6618.app54804.Audioplayer_1577666556_4788c5d289_80a0ca489a.PlaylistManager";
	
	// Extras use a shorter prefix than actions and broadcasts
	private static final String extraPrefix = "com.ixlerel.dev6618.app54804.PlaylistManager.";
	
	/**
	 * Public so receivers can register for them; each broadcast adds CATEGORY_DEFAULT, so a
	 * receiver's IntentFilter must include that category to match.
	 */
	public static final String broadcast_playlist_loaded =
			broadcastPrefix + "broadcast.PLAYLIST_LOADED";
	public static final String broadcast_playlist_not_loaded =
			broadcastPrefix + "broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Unlike load, save and cancel, the expand action is public, so other classes build expand
	 * intents themselves; load intents come from createLoadIntent.
	 */
	public static final String action_expand_playlist = broadcastPrefix + "action.EXPAND";
	public static final String broadcast_playlist_expanded =
			broadcastPrefix + "broadcast.PLAYLIST_EXPANDED";
	public static final String broadcast_playlist_saved =
			broadcastPrefix + "broadcast.PLAYLIST_SAVED";
	public static final String broadcast_error = broadcastPrefix + "broadcast.ERROR";
	
	private static final String action_load = broadcastPrefix + "action.LOAD";
	private static final String action_save = broadcastPrefix + "action.SAVE";
	private static final String action_cancel = broadcastPrefix + "action.CANCEL";
	
	private static final String extra_filename = extraPrefix + "extra.FILENAME";
	private static final String extra_status = extraPrefix + "extra.STATUS";
	private static final String extra_playlist_id = extraPrefix + "extra.PLAYLIST_ID";
	private static final String extra_max_age_millisecs = extraPrefix + "extra.MAX_AGE_MILLISECS";
	
	/**
	 * Public extras for expand intents; each holds the id of a string-array resource read by
	 * expandPlaylist.
	 */
	public static final String extra_files_res_id = extraPrefix + "extra.FILES_RES_ID";
	public static final String extra_titles_res_id = extraPrefix + "extra.TITLES_RES_ID";
	public static final String extra_descriptions_res_id =
			extraPrefix + "extra.DESCRIPTIONS_RES_ID";
	public static final String extra_track_types_res_id =
			extraPrefix + "extra.TRACK_TYPES_RES_ID";
	public static final String extra_save_after_expanding =
			extraPrefix + "extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Static, so the loaded playlist survives between intents and service instances; expand and
	 * save both start from it.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Assigned in onCreate, before any intent is handled.
	 */
	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Volatile because onStartCommand sets these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile boolean cancelled;
	/**
	 * Always the most recent loader or expander; onStartCommand and onDestroy cancel through these
	 * fields.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Starts as UNKNOWN for each instance, while the stored preference keeps the value from
	 * earlier instances.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1577666556_4788c5d289_80a0ca489a_PlaylistManager()
	{
		// The framework needs this no-argument constructor, and the string names the worker
		// thread.
		super("Audioplayer_1577666556_4788c5d289_80a0ca489a_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check, so a playlist from this intent loads however
	 * old it is.
	 */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		// Names this class, so the intent starts this service directly.
		final Intent intent = new Intent(action_load, null, context, Audioplayer_1577666556_4788c5d289_80a0ca489a_PlaylistManager.class);
		intent.putExtra(extra_filename, filename);
		intent.putExtra(extra_max_age_millisecs, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is missing, unreadable, stale or the loader is cancelled or
	 * failed; the status records which case it was.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds)
	{
		Playlist playlist = null;
		// Assigned to the field before load starts, so a cancel from the main thread can reach
		// this loader.
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
    			final long millisec = System.currentTimeMillis();
    
    			loader.load(this, filename);
    
    			// A cancelled loader that has not failed sets no status here and returns null; the
    			// cancel check in onHandleIntent then reports it.
    			if (!loader.isCancelled() && !loader.hasFailed())
    			{
    
    				// Age is measured from just before open, so time spent opening does not count
    				// toward it.
    				final long playlistAge = millisec - loader.timestamp;
    
    				// A negative age means the stored timestamp is in the future; with a positive
    				// limit that is treated like an unknown age and the playlist is skipped.
    				if (maxAgeMilliseconds > 0 && ((playlistAge < 0) || (playlistAge > maxAgeMilliseconds)))
    				{
    					// Playlist is either too old or we don't know
    					// how old it is... -> Do not load it!
    					setStatus(PlaylistStatus.STALE);
    				}
    				else
    				{
        				playlist = loader.createPlaylist(this);
        				setStatus(PlaylistStatus.FRESH);
        				
        				AudioService.onPlaylistLoaded(playlist);
    				}
    			}
    			else if (loader.hasFailed())
    			{
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
			}
			catch (final FileNotFoundException e)
			{
				// Caught before IOException because it is a subclass; a missing file is reported
				// as NOT_FOUND with no stack trace.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Builds a new playlist with the same id and title plus the tracks from four string-array
	 * resources; returns null if cancelled or playlist is null.
	 */
	private Playlist expandPlaylist(final Playlist playlist, final int fileNamesResId,
			final int titlesResId, final int descriptionsResId, final int trackTypesResId)
	{
		// Stays null on every path except a finished build.
		Playlist result = null;
		if (cancelled)
		{
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			// This dereferences playlist before the null check below, so a null playlist here
			// throws.
			broadcastError(null, playlist.id);
		}
		else if (playlist != null)
		{
			final Resources resources = getResources();
			if (resources != null)
			{
				// Published in the field so onStartCommand and onDestroy can cancel it during the
				// resource reads or the build.
				expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
				if (expander != null)
				{
					// An id of 0, the default when an extra is absent, makes getStringArray throw
					// Resources.NotFoundException.
					final String[] fileNames = resources.getStringArray(fileNamesResId);
					final String[] titles = resources.getStringArray(titlesResId);
					final String[] descriptions = resources.getStringArray(descriptionsResId);
					final String[] trackTypes = resources.getStringArray(trackTypesResId);
					// The local keeps the same expander for the rest of the method.
					final Playlist.PlaylistExpander currentExpander = expander;
					// The id and name go through the constructor; these four descriptive fields
					// are copied over before the tracks are added.
					currentExpander.description = playlist.description;
					currentExpander.imageUrl = playlist.imageUrl;
					currentExpander.author = playlist.author;
					currentExpander.copyright = playlist.copyright;
					result = currentExpander.addTracks(fileNames, titles, descriptions, trackTypes).build();
				}
			}
		}
		return result;
	}

    /**
     * Returns UNKNOWN when nothing has been stored yet; valueOf throws if the stored name is not a
     * PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs =
				context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs != null)
		{
    		if (prefs.contains("STATUS"))
    		{
				// The default only matters if contains and getString disagree; UNKNOWN is also the
				// result when the key is absent.
				final String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(name);
    		}
		}
		
		return result;
	}

	/**
	 * Returns the same prefix that the broadcasts use, not the preferences name.
	 */
	public static String getActionPrefix()
	{
		return broadcastPrefix;
	}

	/**
	 * Also the way other code can supply a playlist for expand or save without a load.
	 */
	static void setLoadedPlaylist(final Playlist playlist)
	{
		loadedPlaylist = playlist;
	}
	
	/**
	 * Any null or empty input, or a failed write, ends in ERROR_SAVING with an error broadcast
	 * carrying the filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		// Starts as true, so both failed checks and an IOException fall through to the error
		// report; only a finished save clears it.
		boolean error = true;
		
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
			{
				return;
			}
			
			try
			{
				loader.save(this, filename);
				// SAVED is stored before the broadcast, so receivers that call readStatus see it.
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				error = false;
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}
		}
		if (error)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Every status change is written straight to preferences, so isLoading and the rest see it at
	 * once.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", status);
	}

	/**
	 * The filename is always sent here, because savePlaylist only gets this far with a non-empty
	 * one.
	 */
	private void broadcastSaved(final String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(broadcast_playlist_saved);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(extra_filename, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Always called with the key "STATUS", the one readStatus looks up.
	 */
	private void saveStatus(final String name, final PlaylistStatus status)
	{
		final SharedPreferences prefs =
				getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
    			editor.putString(name, status.name());
    			// commit writes synchronously so the stored status is current before the next step
    			// broadcasts.
    			editor.commit();
			}
		}
	}

	/**
	 * Either id may be null, and the matching extra is then left out.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(broadcast_error);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn the failure kind from this status, so setStatus must run before
		// broadcastError.
		intent.putExtra(extra_status, status.name());
		if (filename != null)
		{
			intent.putExtra(extra_filename, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(extra_playlist_id, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	static boolean isExpanding(final ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading and, below, as saving too, since an expand may end in a
		// save.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		// Named isSaving, but EXPANDING also counts.
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish so the file is not left half written.
		if ((status != PlaylistStatus.SAVING) && (loader != null))
		{
			if (loader.isRunning() || loader.isPending())
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		// The expander is cancelled whatever the status.
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
        // A null intent is ignored and no status is written.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (action_load.equals(action))
            {
            	// LOADING is stored before the filename is checked, so isLoading is true even for
            	// a request that is rejected at once.
            	setStatus(PlaylistStatus.LOADING);
            	
            	final String filename = intent.getStringExtra(extra_filename);
            	// Defaults to one day, 24*60*60*1000 = 86400000 ms, when the extra is absent;
            	// createLoadIntent sets 0, which turns the age check off.
            	final long maxAgeMilliseconds =
            			intent.getLongExtra(extra_max_age_millisecs, 86400000L);
            	
            	Playlist result = null;
            	if ((filename != null) && !"".equals(filename))
            	{
        			result = loadPlaylist(filename, maxAgeMilliseconds);
            	}
            	else
            	{
            		// Missing or empty filenames are reported with no load attempt, and the
            		// filename extra is left out if it is null.
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            		return;
            	}
            	// Checked after loading so a cancel that arrived mid-load wins even if a result
            	// came back.
            	if (cancelled || ((loader != null) && loader.isCancelled()) ||
                    	((expander != null) && expander.isCancelled()))
            	{
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
            		broadcastError(filename, null);
            		return;
            	}
            	// A null result here means STALE, NOT_FOUND or ERROR_LOADING, and the stored
            	// status in the NOT_LOADED broadcast says which.
            	if (result != null)
            	{
                	if (result != null)
                	{
    					final Intent broadcast = new Intent();
    					broadcast.setAction(broadcast_playlist_loaded);
    					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    					// Stored before the broadcast goes out so receivers can fetch it through
    					// getLoadedPlaylist.
    					setLoadedPlaylist(result);
    					broadcast.putExtra(extra_filename, filename);
    					broadcast.putExtra(extra_playlist_id, result.id);
    					localBroadcastManager.sendBroadcast(broadcast);
                	}
            	}
            	else
            	{
					final Intent broadcast = new Intent();
					broadcast.setAction(broadcast_playlist_not_loaded);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(extra_status, status.name());
					broadcast.putExtra(extra_filename, filename);
					localBroadcastManager.sendBroadcast(broadcast);
            	}
			}
            else if (action_expand_playlist.equals(action))
            {
            	// EXPANDING is stored first, so isExpanding, isLoading and isSaving all report
            	// true during the expand.
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	final Playlist playlist = getLoadedPlaylist();
            	if (playlist == null)
            	{
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return;
            	}
            	// Kept so the error broadcast still names the playlist if expanding yields
            	// nothing.
            	final String oldId = playlist.id;
            	// Absent extras default to 0, which expandPlaylist passes on to getStringArray.
            	final int fileNamesResId = intent.getIntExtra(extra_files_res_id, 0);
            	final int titlesResId = intent.getIntExtra(extra_titles_res_id, 0);
            	final int descriptionsResId = intent.getIntExtra(extra_descriptions_res_id, 0);
            	final int trackTypesResId = intent.getIntExtra(extra_track_types_res_id, 0);
            	final String filename = intent.getStringExtra(extra_filename);
            	// A null filename passes this check; savePlaylist then reports it as a save error.
            	final boolean saveAfterExpanding =
            			!"".equals(filename) && intent.getBooleanExtra(extra_save_after_expanding, false);
            	
            	final Playlist newPlaylist = expandPlaylist(playlist, fileNamesResId, titlesResId,
            			descriptionsResId, trackTypesResId);
            	// Checks the field, so a cancel that reached the expander during expandPlaylist is
            	// reported here instead of as a failure.
            	if ((expander != null) && expander.isCancelled())
            	{
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, playlist.id);
            		return;
            	}
            	if (newPlaylist != null)
            	{
            		// EXPANDED is stored before the audio service is given the new playlist.
            		setStatus(PlaylistStatus.EXPANDED);
            		// This passes the expanded playlist.
            		AudioService.onPlaylistExpanded(newPlaylist);
            		
            		if (newPlaylist != null)
					{
						final Intent broadcast = new Intent();
						broadcast.setAction(broadcast_playlist_expanded);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The loaded playlist is replaced before the broadcast, so receivers that
						// call getLoadedPlaylist get the expanded one.
						setLoadedPlaylist(newPlaylist);
						broadcast.putExtra(extra_playlist_id, newPlaylist.id);
						localBroadcastManager.sendBroadcast(broadcast);
					}
            		
            		// The save runs only after the EXPANDED broadcast, and its own status and
            		// broadcasts follow.
            		if (saveAfterExpanding)
            		{
            			savePlaylist(newPlaylist, filename);
            		}
            	}
            	else
            	{
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, oldId);
            	}
            }
            else if (action_save.equals(action))
            {
            	// SAVING is stored before the playlist and filename are checked, so isSaving is
            	// already true.
            	setStatus(PlaylistStatus.SAVING);
            	
        		final Playlist playlist = getLoadedPlaylist();
        		final String filename = intent.getStringExtra(extra_filename);
        		
    			// If nothing has been loaded, playlist is null and savePlaylist reports
    			// ERROR_SAVING.
    			savePlaylist(playlist, filename);
            }
            else if (action_cancel.equals(action))
            {
            	// Cancelling is handled in onStartCommand
            }
        }
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
	    // Runs on the main thread before the intent is queued, so a cancel reaches the running job
	    // at once instead of waiting behind it.
	    int retValue;
	    // A null intent gives a null action, which the equals check on the constant handles.
	    final String action = ((intent == null) ? null : intent.getAction());

	    if (action_cancel.equals(action))
	    {
			// This flag is never cleared, so every later load or expand on this instance also
			// reports as cancelled.
			cancelled = true;
			
			if (loader != null)
			{
    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel();
			}
			// Asks the system to stop the service; onDestroy then cancels the loader or expander
			// again if either is still running or pending.
			stopSelf();
	    }
	    // Still queues the cancel intent; onHandleIntent ignores it.
	    retValue = super.onStartCommand(intent, flags, startId);

	    return retValue;
	}
	
}
