/*
 * Writes text lines to a file whose name the caller passes to init, in the neurosky/Archive/RTData
 * folder of external storage, through a static PrintStream shared by every caller. init creates
 * the folder, resets the file to empty and opens the stream. write appends lines and flushes every
 * fiftieth call. close flushes, closes and nulls the stream, and a later init is needed before
 * writing again.
 */
package net.eldazo.sahara.heart.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SaveRTDataForS3Writer {

    private static final String TAG = "SaveRTDataForS3Writer";
    static String path;
    static String fileName;
    static PrintStream out = null;
    static String longStr;
    private static int counter = 0;

    /**
     * The datetime argument becomes the file name exactly as given, with no extension. A second
     * init with the same value empties the file written by the first.
     */
    public static void init(String datetime) {

        path = getSDPath() + "/neurosky/Archive/RTData/";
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

            // An existing file with this name is deleted and recreated, so the stream always
            // starts on an empty file.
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
        // The counter rises even when the stream is null, so the 50-call flush cadence counts
        // calls rather than lines written.
        counter++;
        if (out != null) {
            out.println(data);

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
            // Resetting the counter here means the next session's first flush again comes on its
            // 50th write.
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
        // Returns null when storage is not mounted or has no directory; init uses the result
        // without checking it.
        if (sdDir != null) {
            return sdDir.toString();
        }
        return null;
    }
}
