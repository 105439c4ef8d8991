/*
 * Buffers timestamped log lines in a static string and appends them to a file under
 * neurosky/NS_log on external storage. init must run first: it creates the date format, the folder
 * and a new file named by the current second. closeFile appends the buffer to that file and clears
 * the buffer only when the write succeeds. All state is static, so every caller shares one buffer
 * and one file.
 */
package net.eldazo.sahara.heart.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志记录
 * 
 * 
 */
public class NSWriter {
	
	static String longStr;
	static SimpleDateFormat sdf;
	static String fileName;
	static String path;

	/**
	 * 初始化
	 */
	public static void init() {
		longStr = "";
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:");
		path = getSDPath() + "/neurosky/NS_log/";
		SimpleDateFormat sdfLogName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	    String datetime = sdfLogName.format(new Date()).toString();
		// For example, a name made from the yyyy_MM_dd_HH_mm_ss stamp plus Debug.log, so two inits
		// within the same second target the same file.
		fileName = datetime + "Debug.log";
		
		File floder = new File(path);
		if (!floder.exists()) {
			try {
				floder.mkdirs();
				Log.e("TAG", "mkdirs success !");
			} catch (Exception e) {
				Log.e("TAG", "mkdirs failed !");
				e.printStackTrace();
			}
		}
		File file = new File(path + fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.e("TAG", "createNewFile success !");
			} catch (IOException e) {
				Log.e("TAG", "createNewFile failed !");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 写入日志
	 */
	public static void write(String log) {
		String datetime = sdf.format(new Date()).toString();
		// Each entry starts on a new line with the time pattern ending in a colon, and the message
		// follows directly.
		longStr += "\n" + datetime + log;
	}
	
	public static String getWrittenLog() {
		return longStr;
	}
	
	/**
	 * 关闭写入流
	 */
	public static void closeFile() {
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			// Opened in append mode, so repeated closeFile calls add to the same file.
			fw = new FileWriter(path + fileName, true);
			bw = new BufferedWriter(fw);
			bw.write(longStr + "\n");
			bw.newLine();
			bw.flush();
			bw.close();
			fw.close();
			// Cleared only after a successful write; on an IOException the buffered lines are kept
			// for the next call.
			longStr = "";
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (bw != null) {
					bw.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e1) {}
		}
	}
	
	/**
	 * 返回路径
	 * 
	 * @return SD卡根目录
	 */
	public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir == null ? null : sdDir.toString();
    }
}
