/*
 * Writes lines to the fixed file Pedometer2Data.txt under neurosky/Archive/PEDData through a
 * stream held in static fields. init takes no name, so every call empties and reopens that same
 * file. write, flush and close follow the same rules as the other writers in this package.
 */
package net.eldazo.sahara.heart.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SavePedWriter {
	private static final String TAG = "SavePedWriter";
	static String path;
	static String fileName;
	static String longStr;

	static PrintStream out = null;
	private static int counter = 0;

	public static void init() {
		String sdPath = getSDPath();
		if (sdPath == null) {
			Log.e(TAG, "External storage not mounted !");
			return;
		}
		path = sdPath + "/neurosky/Archive/PEDData/";
		fileName = "Pedometer2Data.txt";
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
			// Because the name is fixed, this branch runs on every init after the first and throws
			// away the data from the previous session.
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
			// Flushes on every 50th call counted since the last close; lines between flushes stay
			// buffered until flush or close.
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

	public static void close() {
		if (out != null) {
			// Resetting counter here restarts the 50-call cadence for the next init.
			counter = 0;
			out.flush();
			out.close();
			out = null;
		}
	}

	/**
	 * null here makes init log the error and return without opening a stream.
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
}
