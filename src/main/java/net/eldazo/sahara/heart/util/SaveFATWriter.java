/*
 * Keeps one open text file under neurosky/Archive/FATData, named by the datetime given to init,
 * and appends lines to it through static state. init has to come before write. It makes the
 * folder, replaces any file of that name with an empty one, and opens the stream. write, flush and
 * close then act only while that stream is open.
 */
package net.eldazo.sahara.heart.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SaveFATWriter {
	private static final String TAG = "SaveFATWriter";
	static String path;
	static String fileName;
	static String longStr;
	static PrintStream out = null;
	private static int counter = 0;

	public static void init(String datetime) {
		String sdPath = getSDPath();
		if (sdPath == null) {
			Log.e(TAG, "External storage not mounted !");
			return;
		}
		path = sdPath + "/neurosky/Archive/FATData/";
		fileName = datetime;
		File floder = new File(path);

		if (!floder.exists()) {
			try {
				floder.mkdirs();
				Log.e(TAG, "mkdirs success !");
			} catch (Exception e) {
				Log.e(TAG, "mkdirs failed !");
				e.printStackTrace();
			}
		}
		File file = new File(path + fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.e(TAG, "createNewFile success !");
			} catch (IOException e) {
				Log.e(TAG, "createNewFile failed !");
				e.printStackTrace();
				return;
			}
		} else {
			// A file of the same name is removed and made again, so the append-mode stream opened
			// below never adds to old content.
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, "createNewFile failed !");
				e.printStackTrace();
				return;
			}
		}

		try {
			out = new PrintStream(
					new FileOutputStream(path + fileName, true));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "Open stream failed: " + e.toString());
		}
	}

	public static void write(String data) {
		counter++;
		if (out != null) {
			out.println(data);
			// The flush falls on every 50th call since the last close, counting calls made while
			// no stream was open.
			if (counter % 50 == 0) {
				out.flush();
			}
		}
	}

	public static String getWrittenLog() {
		return longStr;
	}

	public static void flush() {
		if (out != null) {
			out.flush();
		}
	}

	/**
	 * Flushing before close pushes out any lines still buffered since the last 50-call flush.
	 * Nulling out lets init open a new file later.
	 */
	public static void close() {
		if (out != null) {
			counter = 0;
			out.flush();
			out.close();
			out = null;
		}
	}

	/**
	 * Returns the storage root as a string only when the state is MEDIA_MOUNTED, otherwise null.
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir == null ? null : sdDir.toString();
	}

	public static void deleteFile(String files) {
		System.out.println("files===="+files);
		String sdPath = getSDPath();
		if (sdPath == null) {
			return;
		}
		String path = sdPath + "/neurosky/Archive/FATData/";
		String file_name = files;
		// Joins the name to the FATData folder unchanged, matching how init builds the path.
		File file = new File(path + file_name);
		file.delete();
	}
}
