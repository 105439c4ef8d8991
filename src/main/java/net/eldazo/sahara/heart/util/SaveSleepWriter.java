/*
 * Writes sleep log lines to SleepLog.txt in the neurosky/Archive/PEDData folder of external
 * storage, through one static PrintStream that every caller shares. init finds the storage root,
 * creates the folder, replaces any earlier log with an empty file and opens the stream. write
 * appends lines and flushes every fiftieth call. close flushes, closes and nulls the stream, and
 * writes are dropped until init runs again.
 */
package net.eldazo.sahara.heart.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SaveSleepWriter {

    private static final String TAG = "SaveSleepWriter";
    static String path;
    static String fileName;
    /**
     * Stays null until init succeeds. Each method checks it, so calling write before init or after
     * close has no effect.
     */
    static PrintStream out = null;
    static String longStr;
    private static int counter = 0;

    public static void init() {

        String sdPath = getSDPath();
        // When storage is not mounted, init stops here and the stream remains null.
        if (sdPath == null) {
            Log.e(TAG, "External storage not mounted !");
            return;
        }
        path = sdPath + "/neurosky/Archive/PEDData/";
        fileName = "SleepLog" + ".txt";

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

            // The earlier sleep log is removed and a fresh empty file created, so logs never carry
            // over between inits.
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
            out = new PrintStream(new FileOutputStream(path + fileName, true));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "Open stream failed: " + e.toString());
        }

    }

    public static void write(String data) {

        // The count goes up before the null check, so calls made without a stream still count
        // toward the next flush.
        counter++;
        if (out != null) {
            out.println(data);

            // With the counter at 50, 100, 150 and so on, the stream is flushed.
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
            // A fresh session starts counting from zero again.
            counter = 0;
            out.flush();
            out.close();
            out = null;
        }
    }

    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();   // 获取sd卡根目录
        }
        return sdDir == null ? null : sdDir.toString();
    }
}
