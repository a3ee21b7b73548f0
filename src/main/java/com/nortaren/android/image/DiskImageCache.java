/*
 * Keeps bitmaps as JPEG files at quality 70 in one directory, each file named "cache_" plus its
 * URL-encoded key. An access-ordered map from key to file path doubles as the eviction order, its
 * first entry being the least recently used. entryCount and totalSize track that map against a
 * 64-entry limit and the maxSize byte limit. Instances come only from create, and the constructor
 * adopts files already in the directory. put and get lock the map for their whole body, so disk
 * reads and writes run one at a time.
 */
package com.nortaren.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskImageCache {

    private final static int DEFAULT_COMPRESS_QUALITY = 70;

    private final File directory;

    private long maxSize = 5 * 1024 * 1024;

    private final int maxEntries = 64;

    private final int bufferSize = 1024 * 4;

    private static final FilenameFilter CACHE_FILTER = new CacheFileFilter();

    private int entryCount = 0;

    private int totalSize = 0;

    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private int quality = DEFAULT_COMPRESS_QUALITY;

    /**
     * The third constructor argument, true, makes iteration follow access order, so get and put on
     * lruMap move a key to the end.
     */
    private final Map lruMap = Collections.synchronizedMap(new LinkedHashMap(32, 0.75F, true));

    /**
     * cache_{key}
     *
     * @param parentDir the parent dir
     * @param key       the key
     * @return the path
     */
    public static String buildFilePath(File parentDir, String key) {
        String result = null;
        String prefix = "cache_";
        try {
            // For example the key "_100_80_a/b.png" becomes "cache__100_80_a%2Fb.png"; '*' is
            // removed before encoding, so keys differing only by '*' share one file.
            result = parentDir.getAbsolutePath() + File.separator + prefix
                    + URLEncoder.encode(key.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            result = null;
        }
        return result;
    }

    public static DiskImageCache create(final Context context, String path, long maxSize){
        File file = new File(path);
        // create returns null when the path cannot be made a writable directory, and ImageLoader
        // checks for that before each use.
        if (!file.exists()) {
            file.mkdirs();
        }

        if (file.isDirectory() && file.canWrite()) {
            return new DiskImageCache(file, maxSize);
        } else {
            return null;
        }
    }

    private DiskImageCache(File dir, long max) {
        this.directory = dir;
        maxSize = max;
        // Files left by an earlier run count towards the limits under the key they were saved with.
        for (File file : dir.listFiles(CACHE_FILTER)) {
            try {
                addEntry(URLDecoder.decode(file.getName().substring("cache_".length()), "UTF-8"), file.getPath());
            } catch (UnsupportedEncodingException e) {
            }
        }
        evictIfNeeded();
    }

    private void addEntry(String key, String filePath) {
        lruMap.put(key, filePath);
        entryCount = lruMap.size();

        totalSize += new File(filePath).length();
    }

    private void evictIfNeeded() {
        // Removes at most four least recently used files per call; with 66 entries and 64 allowed,
        // two passes bring entryCount back to 64.
        for (int i = 0; i < 4 && (entryCount > maxEntries || totalSize > maxSize); i++) {
            Map.Entry eldest = (Map.Entry) lruMap.entrySet().iterator().next();
            File eldestFile = new File((String) eldest.getValue());
            long eldestFileSize = eldestFile.length();
            lruMap.remove(eldest.getKey());
            eldestFile.delete();
            entryCount = lruMap.size();
            totalSize -= eldestFileSize;
        }
    }

    /**
     * 存入缓存
     */
    public void put(String key, Bitmap bitmap) {
        synchronized (lruMap) {
            // A key that is already mapped is not rewritten, even if the new bitmap differs.
            if (lruMap.get(key) == null) {
                try {
                    String filePath = buildFilePath(directory, key);
                    if (writeBitmap(bitmap, filePath)) {
                        addEntry(key, filePath);
                        evictIfNeeded();
                    }
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 获取缓存
     */
    public Bitmap get(String key) {
        synchronized (lruMap) {
            try {
                // Looking the key up also marks it most recently used; a mapped path is decoded
                // directly.
                String filePath = (String) lruMap.get(key);
                if (filePath != null) {
                    return BitmapFactory.decodeFile(filePath);
                }

                // An unmapped file still present under the key's name is added back to the map
                // before it is decoded.
                filePath = buildFilePath(directory, key);
                File file = new File(filePath);
                if (file.exists()) {
                    addEntry(key, filePath);
                    return BitmapFactory.decodeFile(filePath);
                }
            } catch (OutOfMemoryError e) {
            }
            return null;
        }
    }

    private boolean writeBitmap(Bitmap bitmap, String path) throws IOException {
        boolean result = false;
        OutputStream stream = null;
        try {
            // If opening the file throws, stream stays null and the exception reaches put, which
            // swallows it.
            stream = new BufferedOutputStream(new FileOutputStream(path), bufferSize);
            result = bitmap.compress(compressFormat, quality, stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
            // A file that was not written whole is not left for get() to find.
            if (!result) {
                new File(path).delete();
            }
        }

        return result;
    }
}
