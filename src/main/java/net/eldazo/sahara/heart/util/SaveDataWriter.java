/*
 * Writes lines of text to one file under neurosky/Data on external storage. All the static methods
 * share one stream, so only one file is open at a time. init must run first: it names the file
 * after its argument, empties it and opens the stream that write, flush and close use. If init
 * returns early, write only writes when a stream from before is still open.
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
 * 采集数据辅助类
 */
public class SaveDataWriter {
	private static final String TAG = "SaveDataWriter";
	static String path;
	static String fileName;
	static String longStr;

	static PrintStream out = null;
	private static int counter = 0;

	public static void init(String time) {
		String sdPath = getSDPath();
		if (sdPath == null) {
			Log.e(TAG, "External storage not mounted !");
			return;
		}
		path = sdPath + "/neurosky/Data/"; // 数据所存目录
		fileName = time;
		
		File floder = new File(path);
		if (!floder.exists()) { // 目录不存在，创建目录
			try {
				floder.mkdirs();
				Log.e(TAG, "mkdirs success !");
			} catch (Exception e) {
				Log.e(TAG, "mkdirs failed !");
				e.printStackTrace();
			}
		}
		File file = new File(path + fileName);

		// 文件不存在，创建文件
		if (!file.exists()) {  

			try {
				file.createNewFile();
				Log.e(TAG, "createNewFile success !");
			} catch (IOException e) {
				Log.e(TAG, "createNewFile failed !");
				e.printStackTrace();
				return;
			}
		} else { // 文件已存在，先删除后创建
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
			out = new PrintStream(new FileOutputStream(path + fileName, true)); // 写入输出流
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "Open stream failed: " + e.toString());
		}
	}

	public static void write(String data) {
		counter++;
		if (out != null) { // 写入文件
			out.println(data);
			// The counter goes up on every call, stream or not, and only close resets it. So
			// flushes land on calls 50, 100, 150 after the last close, and up to 49 lines can wait
			// in the buffer.
			if (counter % 50 == 0) { // 每50个数据刷新一次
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
	 * Setting out to null makes a second close do nothing and makes write skip until init opens a
	 * new stream.
	 */
	public static void close() {
		if (out != null) {
			counter = 0; // 计数清0
			out.flush(); // 刷新数据
			out.close(); // 关闭流
			out = null; // 输出流对象清空
		}
	}

	/**
	 * Returns null unless the storage state is MEDIA_MOUNTED. init and deleteFile then do nothing.
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		}
		return sdDir == null ? null : sdDir.toString();
	}

	public static void deleteFile(String files) {
		String sdPath = getSDPath();
		if (sdPath == null) {
			return;
		}
		String path = sdPath + "/neurosky/Data/";
		// ".txt" is added to the given name here, while init uses its argument as the file name
		// unchanged.
		String file_name = files + ".txt";

		File file = new File(path + file_name);
		file.delete();
	}
}
