/*
 * Records lines of text into a file named by the caller under neurosky/Archive/EKGData, using one
 * static stream shared by every method. Call init first to make the folder, empty or create the
 * file and open the stream. Then call write for each line, flush as needed and close at the end.
 * After close, writes are dropped until init runs again.
 */
package net.eldazo.sahara.heart.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * 采样EKG数据辅助类
 */
public class SaveEKGWriter {
	private static final String TAG = "SaveEKGWriter";
	static String path;
	static String fileName;
	static String longStr;

	static PrintStream out = null;
	private static int counter = 0;

	public static void init(String time) {
		String sdPath = getSDPath();
		if (sdPath == null) {
			Log.e(TAG, "external storage unavailable !");
			return;
		}
		path = sdPath + "/neurosky/Archive/EKGData/";
		System.out.println("SaveEKGWriter time:" + time);
		fileName = time;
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
			// Deleting the old file before creating it again means a repeated name starts with an
			// empty file, not with data from a previous run.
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
			// PrintStream does not throw IOException, so write does not throw if storage fills or
			// is removed. The failure is only kept in the stream's error state.
			out.println(data);
			// counter is counted across all writes since the last close, so with 120 writes,
			// flushes happen at 50 and 100 and the last 20 lines wait for flush or close.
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
			// counter is reset before closing, so the next session's flush cadence counts from its
			// own first write.
			counter = 0;
			out.flush();
			out.close();
			out = null;
		}
	}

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
		String path = sdPath + "/neurosky/Archive/EKGData/";
		String file_name = files;
		// Uses the name exactly as given, the same form init uses, so passing the string given to
		// init removes that file.
		File file = new File(path + file_name);
		file.delete();
	}
}
