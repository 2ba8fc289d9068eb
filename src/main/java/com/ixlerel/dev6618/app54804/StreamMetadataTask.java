/*
 * Fetches and parses the status page in MetadataTask's background step, then hands the result on
 * the main thread to whichever listener the constructor set. The Listener constructor fills the
 * inherited streamListener. The DownloadListener2 constructor fills downloadListener, which also
 * gets an error code that the error field carries from the background step to onPostExecute.
 */
package com.ixlerel.dev6618.app54804;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status page (the stream server's /7.html) into StreamMetadata.
 */
public class StreamMetadataTask extends MetadataTask<String> {

	/** Gets the status, or null when there is none. */
	public interface Listener {
		void onMetadataLoaded(StreamMetadata metadata);
	}

	/** Gets the status (null when there is none) and, before it, the reason there is none. */
	public interface DownloadListener2 {
		void onMetadata(StreamMetadata metadata);

		void onError(String url, int code);
	}

	/** The server could not be reached or read. */
	public static final int ERROR_CONNECTION = -1;
	/** The server answered with no status line. */
	public static final int ERROR_NO_STATUS = -3;

	private DownloadListener2 downloadListener;
	private String url;
	private int error;

	public StreamMetadataTask(Listener listener) {
		streamListener = listener;
	}

	public StreamMetadataTask(DownloadListener2 listener) {
		this.downloadListener = listener;
	}

	@Override
	protected Object doInBackground(String... urls) {
		// Only the first argument is read. The status page sits at the root of the stream's host
		// and port, so a stream at host:8000/stream is queried at host:8000/7.html with the same
		// scheme.
		url = urls[0];
		Uri stream = Uri.parse(url);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(stream.getScheme() + "://"
					+ stream.getEncodedAuthority() + "/7.html").openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// A cancel stops the read early, and whatever has arrived so far is still parsed.
				for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
					page.write(buffer, 0, n);
				}
				StreamMetadata metadata = StreamMetadata.parse(page.toString("UTF-8"));
				if (metadata == null) {
					error = ERROR_NO_STATUS;
				}
				return metadata;
			} finally {
				connection.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			error = ERROR_CONNECTION;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		StreamMetadata metadata = (StreamMetadata) result;
		// streamListener wins when it is set. Otherwise a null result first reaches onError with
		// the url and code, and onMetadata is then called with null as well.
		if (streamListener != null) {
			streamListener.onMetadataLoaded(metadata);
		} else {
			if (metadata == null) {
				downloadListener.onError(url, error);
			}
			downloadListener.onMetadata(metadata);
		}
	}
}
