/*
 * Picks a cache directory, preferring a folder under mounted external storage that exists or can
 * be created and otherwise using the app's internal cache. Also reads asset files into strings.
 */
package net.eldazo.sahara.tool.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {

    private static final String cacheDir = "/Android/data/net.eldazo.ypzdw";

    public static File cacheFile(Context context,String cacheName) {
        File fileDir = null;
        if(isExistSD()) {
            // The name is appended after the fixed folder, so an empty name gives the folder
            // itself.
            fileDir = new File(Environment.getExternalStorageDirectory(), String.format("%s/%s", cacheDir,cacheName));
        }
        // Falls back to the internal cache when storage is unmounted, or when the directory is
        // missing and cannot be created.
        if(fileDir == null || (!fileDir.exists() && !fileDir.mkdirs())) {
            fileDir = context.getCacheDir();
        }
        return fileDir;
    }

    public static File imageCacheFile(Context context) {
        File fileDir = null;
        if(isExistSD()) {
            // An empty name puts images in the base folder, and cacheFile applies the same
            // fallback.
            fileDir = cacheFile(context,"");
        }
        if(fileDir == null || (!fileDir.exists() && !fileDir.mkdirs())) {
            fileDir = context.getCacheDir();
        }
        return fileDir;
    }

    public static boolean isExistSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getAssetsJson(Context context, String fileName){
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            //通过管理器打开文件并读取
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    // Lines are joined without separators, so the asset's line breaks are dropped.
                    // On an IOException the text read so far is returned, which may be empty.
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
