/*
 * Runs on the IntentService worker thread, one intent at a time. It reads the item, folder and
 * sound type from the extras, opens the audio through open, streams it with copy into a new
 * media-store entry, and then makes that entry the default for the type. Any failure on the way
 * ends in the error broadcast and a "not set" toast rather than an exception.
 */
package com.ixlerel.dev6618.app54804;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a playlist item the default ringtone, notification or alarm sound: copies its audio to
 * shared storage through the media store and sets it for the type given
 * (RingtoneManager's TYPE_RINGTONE 1, TYPE_NOTIFICATION 2, TYPE_ALARM 4). Broadcasts RINGTONE_SET
 * or ERROR and tells the user the result.
 */
public class SetRingtoneService extends IntentService {

	private static final String PREFIX = "com.ixlerel.dev6618.app54804.SetRingtoneService.";
	public static final String
			EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM",
			EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER",
			EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE",
			BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET",
			BROADCAST_ERROR = PREFIX + "ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Any type value other than TYPE_ALARM or TYPE_NOTIFICATION is named as a ringtone here
		// and goes to the ringtones folder below.
		String typeName = getString(type == RingtoneManager.TYPE_ALARM ? R.string.alarm_sound
				: type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.ringtone);
		String title = item != null ? item.title : "";
		boolean set = false;
		try {
			// A live stream has no file to copy, so it and a missing item go straight to the catch
			// below.
			if (item == null || item.type.isLiveStream()) {
				throw new IOException("no audio file to copy");
			}
			String dirName = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
			// The display name is the last path segment, so an item at a/b/bell.ogg is saved as
			// bell.ogg. Its extension, ogg here, picks the MIME type, and audio/mpeg is used when
			// the extension is unknown.
			String name = Uri.parse(item.uri).getLastPathSegment();
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.TITLE, title);
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
			// For the three known types exactly one of these flags is true, so the sound is listed
			// only as that kind.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			Uri uri;
			// From Android 10 the entry is made first and the bytes are written into it; before
			// that, the file is written first and then registered by its path.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Shared storage is written through the media store: it makes the file and hands out its stream.
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
				uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
				if (uri == null) {
					throw new IOException("the media store made no entry for " + name);
				}
				try {
					copy(open(item, folder), getContentResolver().openOutputStream(uri));
				} catch (IOException | RuntimeException e) {
					getContentResolver().delete(uri, null, null);
					throw e;
				}
			} else {
				File dir = Environment.getExternalStoragePublicDirectory(dirName);
				if (!dir.isDirectory() && !dir.mkdirs()) {
					throw new IOException("cannot create " + dir);
				}
				File file = new File(dir, name);
				copy(open(item, folder), new FileOutputStream(file));
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
				if (uri == null) {
					throw new IOException("the media store did not take " + file);
				}
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			set = true;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
		Intent result = new Intent(set ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).sendBroadcast(result);
		final String message = getString(set ? R.string.ringtone_set : R.string.ringtone_not_set, title, typeName);
		// onHandleIntent runs off the main thread, so the toast is posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	private static void copy(InputStream from, OutputStream to) throws IOException {
		// try-with-resources closes both streams whether the copy finishes or throws, so the
		// caller gives up both streams here.
		try (InputStream in = from; OutputStream out = to) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
		}
	}

	private InputStream open(AudioItem item, String folder) throws IOException {
		if (item.isAsset()) {
			// Asset paths are relative to the folder when one is given: folder sounds and uri
			// bell.mp3 open sounds/bell.mp3. A null or empty folder opens the uri as it is.
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
		}
		if (item.isRemote()) {
			return new URL(item.uri).openStream();
		}
		return new FileInputStream(item.uri);
	}
}
