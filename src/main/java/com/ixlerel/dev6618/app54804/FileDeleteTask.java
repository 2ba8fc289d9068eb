/*
 * The path comes in through execute and goes to File.delete in the background; the result reaches
 * an optional callback in onPostExecute.
 */
package com.ixlerel.dev6618.app54804;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and reports on the main thread whether it was deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	private final FileDeleteCallback callback;

	public FileDeleteTask(FileDeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		// Only the first path is used; delete answers false for a missing file, one it cannot
		// remove, or a non-empty directory.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		if(callback != null)
		{
			callback.onFileDeleted(deleted);
		}
	}

	public interface FileDeleteCallback
	{
		void onFileDeleted(boolean deleted);
	}
}
