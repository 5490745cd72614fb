/*
 * Dialog button handler that deletes the file at a stored path, after passing it through
 * TimeFormat.stripFileScheme and Uri.decode, then runs the callback when one was given.
 */
package com.music.hero;

import android.content.DialogInterface;
import android.net.Uri;

import java.io.File;

public final class DeleteOnClickListener implements DialogInterface.OnClickListener
{
	final String path;
	final DeleteCallback callback;

	public DeleteOnClickListener(String string, DeleteCallback deleteCallback)
	{
		path = string;
		callback = deleteCallback;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		FileDeleter.delete(new File(Uri.decode(TimeFormat.stripFileScheme(path))));
		if (callback != null)
			callback.run();
	}
}
