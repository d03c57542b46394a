/*
 * Static helpers that ask StatFs for the free bytes of the data directory or the app's external
 * files directory, and format a byte count with one decimal.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * Free space of the internal and external storage, and byte counts as text for the download
 * prompt.
 */
public class AvailableSpaceHandler {

	public static long getInternalAvailableSpaceInBytes() {
		// The data directory is the internal storage.
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	/** 0 when no external storage is mounted. */
	public static long getExternalAvailableSpaceInBytes(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir can return null, and the state check catches an unmounted card, so
		// both cases count as no space.
		if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return 0;
		return new StatFs(dir.getPath()).getAvailableBytes();
	}

	/** For example 1536 gives "1.5 KB" and 15728640 gives "15.0 MB". */
	public static String getFileString(int bytes) {
		if (bytes < 1024)
			return bytes + " B";
		if (bytes < 1024 * 1024)
			return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
		// Locale.US keeps the decimal point as a dot whatever the device language is.
		return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
	}
}
