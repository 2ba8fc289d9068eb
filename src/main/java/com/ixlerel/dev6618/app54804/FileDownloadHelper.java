/*
 * Runs one download synchronously on the calling thread. It opens the connection and rejects a bad
 * status or content type before writing any byte. It then streams the body into a part file,
 * reporting progress each time the listener's step of bytes has arrived, and finally swaps the
 * part file into place. The listener is told the total and asked for its step once, before the
 * body is read; after that, onProgress is the only contact.
 */
package com.ixlerel.dev6618.app54804;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a URL into a file, reporting progress to a listener that can stop the download.
 */
public final class FileDownloadHelper {

    private FileDownloadHelper() {
    }

    /**
     * Downloads url to dst. The body goes to "dst.part" first and is moved to dst only when
     * complete, so dst never holds part of a download. A listener that answers true to onProgress
     * stops the download: the part file is deleted and dst is left as it was. A response other
     * than 2xx, or one whose content type is in unacceptableMimeTypes, throws IOException.
     */
    public static void download(String url, File dst, String acceptHeader,
                                Collection<String> unacceptableMimeTypes, DownloadListener2 listener)
            throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // The part file sits beside dst, so track.mp3 gives track.mp3.part, and the final rename
        // stays within one directory.
        File part = new File(dst.getPath() + ".part");
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                // Integer division picks the status class: 200 and 206 give 2 and pass, while 304
                // gives 3 and 404 gives 4 and both throw; the -1 that getResponseCode returns for
                // a response that is not valid HTTP gives 0 and throws too.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // Parameters and case are dropped before the lookup, so "Text/HTML; charset=UTF-8"
                // becomes "text/html"; the unacceptable set must therefore hold lower-case types.
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + contentType + " for " + url);
                }
            }

            listener.setTotalBytes(connection.getContentLength());
            // The listener's buffer size is the number of bytes between two progress reports.
            long step = Math.max(1, listener.getBufferSize());

            File parent = dst.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            boolean stopped = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                long reported = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    // A report comes once at least step bytes have arrived since the last one.
                    // With a step of 20000 and full 8192-byte reads, the first report falls at
                    // 24576 bytes and the next at 49152.
                    if (done - reported >= step) {
                        reported = done;
                        if (listener.onProgress(done)) {
                            stopped = true;
                            break;
                        }
                    }
                }
                if (!stopped) {
                    // A final report always follows the last read, so the listener sees the full
                    // count even when the tail was shorter than a step; answering true here still
                    // throws away the finished file.
                    stopped = listener.onProgress(done);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!stopped) {
                // This reads as (dst exists and cannot be deleted) or (the rename fails). An old
                // dst is deleted first because File.renameTo onto an existing file is not
                // guaranteed on every platform.
                if (dst.exists() && !dst.delete() || !part.renameTo(dst)) {
                    throw new IOException("Unable to write " + dst);
                }
            }
        } finally {
            // After a successful rename the part file no longer exists, so this delete only
            // removes what a stop or a failure left behind.
            part.delete();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /**
     * Told the size of the download (-1 when unknown), asked how many bytes to fetch between
     * progress reports, and given the bytes fetched so far; answering true stops the download.
     */
    public interface DownloadListener2 {
        int getBufferSize();

        boolean onProgress(long progressBytes);

        void setTotalBytes(long totalBytes);
    }
}
