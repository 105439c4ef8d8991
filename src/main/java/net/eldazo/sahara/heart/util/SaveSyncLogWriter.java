/*
 * Appends sync log lines to one file per day, named synclog_yyyyMMdd.txt, in the neurosky/synclog
 * folder under the root given by CommonUtil.getSDPath. initSyncLogWriter opens a static stream.
 * write prints lines, and flush or close push them out. Unlike the other writers, this class keeps
 * an existing file for the day and adds to it.
 */
package net.eldazo.sahara.heart.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveSyncLogWriter {

    private static String path;
    private static String fileName;
    private static PrintStream outStream = null;

    public static void initSyncLogWriter() {

        path = CommonUtil.getSDPath() + "/neurosky/synclog/";

        SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        // eg: synclog_20140101.txt
        fileName = "synclog_" + sfd.format(new Date()) + ".txt";

        File floder = new File(path);

        // Any failure in creating the folder, the file or the stream lands in this single catch.
        // outStream then stays null and later writes are skipped.
        try {
            if (!floder.exists()) {
                floder.mkdirs();
            }

            File file = new File(path + fileName);

            if (!file.exists()) {
                file.createNewFile();
            }

            outStream = new PrintStream(new FileOutputStream(path + fileName, true));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Nothing flushes automatically here. The caller decides when to call flush or close.
     */
    public static void write(String data) {
        if (outStream != null) {
            outStream.println(data);
        }
    }

    public static void flush() {
        if (outStream != null) {
            outStream.flush();
        }
    }

    public static void close() {
        if (outStream != null) {
            outStream.flush();
            outStream.close();
            outStream = null;
        }
    }
}
