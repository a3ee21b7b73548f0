/*
 * Wraps PackageManager lookups. It reads this app's own package info and tests whether another
 * package is installed. It searches external storage recursively for APK files of this same
 * package and launches a package's launch activity. It also builds the path where an update APK
 * for a URL would be cached.
 */
package com.nortaren.android.image;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 包相关帮助类
 */
public class PackageUtils {

    /**
     * 获取当前应用包信息
     */
    public static PackageInfo getCurrentPackageInfo(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        // Callers never get null: a failed lookup yields an empty PackageInfo whose packageName is
        // null, which then matches no APK in collectMatchingApks.
        if (pInfo == null) {
            pInfo = new PackageInfo();
        }

        return pInfo;
    }

    /**
     * 是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;

        final PackageManager packageManager = context.getPackageManager();

        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is the usual false path.
            if (packageManager.getPackageInfo(packageName, 0) != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 在SD卡下查找与当前应用包名相同的apk，返回最近修改的那个文件名（不含扩展名），没有则返回空串
     */
    public static String findLocalApkVersion(Context context) {
        String version = "";
        String apkPath = "";
        try {
            String sdPath = StorageUtils.getExternalStoragePath();
            File rootPath = new File(sdPath);
            List<File> apkFileList = new ArrayList<File>();
            collectMatchingApks(context, rootPath, apkFileList);

            File[] apkFiles = apkFileList.toArray(new File[apkFileList.size()]);
            if (apkFileList.isEmpty()) {
                return version;
            }
            // Newest file first, so if "a/app-2.1.apk" was modified after "b/app-2.0.apk" the
            // result is "app-2.1", the name up to its last dot.
            Arrays.sort(apkFiles, new FileModifiedComparator());
            File apkFile = apkFiles[0];
            apkPath = apkFile.getName();
            version = apkPath.substring(0, apkPath.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace(System.err);
            version = "";
        }
        return version;
    }

    /**
     * Walks the whole tree depth-first, parsing every .apk file and keeping those whose package
     * name equals this app's; directories for which listFiles returns null are skipped.
     */
    private static void collectMatchingApks(Context context, File rootPath, List<File> apkFileList) {
        if (rootPath.isFile()) {
            if (rootPath.getName().endsWith(".apk")) {
                PackageManager pm = context.getPackageManager();
                PackageInfo apkPackageInfo = pm.getPackageArchiveInfo(rootPath.getAbsolutePath(),
                        PackageManager.GET_ACTIVITIES);
                PackageInfo curPackageInfo = getCurrentPackageInfo(context);

                if (apkPackageInfo != null && apkPackageInfo.packageName.equals(curPackageInfo.packageName)) {
                    apkFileList.add(rootPath);
                }
            }
        } else {
            File[] fileArray = rootPath.listFiles();
            if (fileArray != null && fileArray.length > 0) {
                for (File file : fileArray) {
                    collectMatchingApks(context, file, apkFileList);

                }
            }
        }
    }

    /**
     * Any exception from starting the launch intent is logged and not rethrown.
     */
    public static void launchApp(Context context, String packagename) {
        try {
            context.startActivity(context.getPackageManager()
                    .getLaunchIntentForPackage(packagename));
        } catch (Exception e) {
            LogUtil.log(PackageUtils.class, "startApp exception, errmsg=" + e.getMessage());
        }
    }

    /**
     * 根据url获取缓存apk路径
     * @param apkUrl 更新apk下载路径
     */
    public static String getUpdateApkPath(String apkUrl) {

        String apkPath = "";
        try {
            // The result is the "ordoit/update/" folder under external storage plus the URL's last
            // path segment, e.g. "x/y/app.apk" ends in "update/app.apk"; the update folder itself
            // is not created here, and any exception gives an empty string.
            String fileName = StorageUtils.getFileName(apkUrl);
            String updateDir = StorageUtils.getAppCacheDir() + "/update";
            apkPath = updateDir + "/" + fileName;
        } catch (Exception e) {
        }

        return apkPath;
    }
}
