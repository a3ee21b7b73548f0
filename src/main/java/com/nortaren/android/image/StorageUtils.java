/*
 * Builds paths under the external storage root: the "ordoit" folder and its "cache" subfolder,
 * both created on demand, and hashed file names inside the cache. Also splits paths into parent,
 * name and extension and reports mount state and free space. When storage is not mounted the root
 * is the empty string, so getCacheDir returns "/ordoit/cache".
 */
package com.nortaren.android.image;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    public final static String CACHE_PATH = "ordoit" + File.separator + "cache";

    public StorageUtils() {
    }

    public static String getAppCacheDir() {
        String cacheDir = getExternalStoragePath() + File.separator + "ordoit";

        File cachePath = new File(cacheDir);
        if (!cachePath.exists()) {
            cachePath.mkdirs();
        }

        return cacheDir;
    }

    public static String getCacheDir() {
        String cacheDir = getExternalStoragePath() + File.separator + CACHE_PATH;
        File cachePath = new File(cacheDir);
        if (!cachePath.exists()) {
            cachePath.mkdirs();
        }

        return cacheDir;
    }

    /**
     * 获取key对应的本地文件路径
     */
    public static String getLocalFilePath(String key) {
        return buildLocalFilePath(key, "");
    }


    private static String buildLocalFilePath(String key, String prefix) {
        String filePath = null;
        try {
            String localDir = getCacheDir();
            String ext = getFileExtension(key);
            // The name is NetworkUtil.md5 of the key plus the key's extension if it has one; any
            // exception is logged and gives null.
            filePath = localDir + File.separator + prefix + NetworkUtil.md5(key);
            if (!StringUtils.isEmpty(ext)) {
                filePath += "." + ext;
            }
        } catch (Exception e) {
            LogUtil.log(StorageUtils.class, "createLocalFilePath | key=" + key + ", file_prefix="
                    + prefix + ", errmsg=" + e.getMessage());
            filePath = null;
        }
        return filePath;
    }

    /**
     * 获取父目录
     */
    public static String getParentPath(String filepath) {
        // A path without a separator makes lastIndexOf return -1, and substring then throws.
        return filepath.substring(0, filepath.lastIndexOf(File.separator));
    }

    /**
     * get file name with ext
     */
    public static String getFileName(String path){
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        // With no separator the whole string is returned; "a/b/c.apk" gives "c.apk".
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    /**
     * get file ext
     */
    public static String getFileExtension(String filepath) {
        if (StringUtils.isEmpty(filepath)) {
            return "";
        }
        // Without a dot there is no extension; a result containing a slash means the dot was in
        // a directory name, so it is discarded.
        String ext = filepath.substring(filepath.lastIndexOf('.') + 1);
        // For example "img.tar.gz" gives "gz", "readme" gives "", and "a.b/file" gives "" because
        // "b/file" contains a slash.
        if (filepath.lastIndexOf('.') < 0 || ext.contains("/") || ext.contains("\\")) {
            ext = "";
        }
        return ext;
    }

    /**
     *  判断SD卡是否被挂载
     */
    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String filePathAndName) {
        File myFilePath = new File(filePathAndName);
        // Directories and missing paths return false without deleting anything.
        if (myFilePath.isFile()) {
            LogUtil.log(StorageUtils.class, "deleteFileWithPath filePath=" + filePathAndName);
            return myFilePath.delete();
        } else
            return false;
    }

    /**
     * 获取存储卡的剩余容量，单位为字节
     */
    public static long getAvailableStorageSize() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Casting the block count to long before multiplying avoids int overflow: 4096-byte
            // blocks times 1,000,000 available blocks is 4,096,000,000, above the int maximum.
            return statfs.getBlockSize() * (long)statfs.getAvailableBlocks();
        }

        // Zero also covers unmounted storage, so on its own it does not mean the card is full.
        return 0;
    }

    public static String getExternalStoragePath(){
        File path = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory();
        }
        return path!=null?path.toString():"";
    }
}
