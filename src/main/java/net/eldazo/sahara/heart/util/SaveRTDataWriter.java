/*
 * Records real-time data into a new file for each session, in the neurosky/RTData folder of
 * external storage. The file is named after the time init runs. One static PrintStream carries
 * every write. Call init before write, and close at the end to flush and release the stream.
 * Unlike the sibling writers, write logs an error when the stream is missing. deleteFile works in
 * a separate folder and touches none of the stream state.
 */
package net.eldazo.sahara.heart.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveRTDataWriter {

    private static final String TAG = "SaveRTDataWriter";
    static String path;
    static String fileName;
    static PrintStream out = null;
    static String longStr;
    static SimpleDateFormat sdf;
    private static int counter = 0;

    public static void init() {
        path = getSDPath() + "/neurosky/RTData/";
        // Names the file to the second with the pattern yyyy_MM_dd_HH_mm_ss. Two inits within the
        // same second reach the same name, and the second empties the first one's file.
        sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        String datetime = sdf.format(new Date()).toString();
        fileName = datetime;
        File floder = new File(path);

        // 如果目录不存在创建目录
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

        // 如果文件不存在创建文件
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

            // A file with the same timestamp name is deleted and recreated, so the session always
            // starts from an empty file.
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "createNewFile failed !");
                return;
            }

        }

        try {
            // The stream stays null if opening fails, and every later write then logs "out stream
            // is null".
            out = new PrintStream(new FileOutputStream(path + fileName, true));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "Open stream failed: " + e.toString());
        }

    }

    public static void write(String data) {
        counter++;
        if (out != null) {
            out.println(data);

            // Flushes on every 50th call since the last close, for example the 50th and 100th.
            if (counter % 50 == 0) {
                out.flush();
            }

        } else {
            Log.e(TAG, "out stream is null, can't write ");
        }
    }

    public static void flush() {
        if (out != null)
            out.flush();
    }

    public static void close() {
        if (out != null) {
            // Resetting the counter lets the next session's flush cadence start again at its first
            // write.
            counter = 0;
            out.flush();
            out.close();
            out = null;
        }
    }

    public static String getWrittenLog() {
        return longStr;
    }

    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();   // 获取sd卡根目录
        }
        // String.valueOf turns the directory into its path text, so this method returns a string
        // in every case rather than null.
        return String.valueOf(sdDir);
    }

    public static void deleteFile(String files) {
        // Looks in neurosky/Data, not the RTData folder this class writes to, and appends .txt to
        // the given name. The result of delete is not used.
        String path = getSDPath() + "/neurosky/Data/";
        String file_name = files + ".txt";
        File file = new File(path + file_name);
        file.delete();
    }

}
