/*
 * Accepts only file names beginning with "cache_", the prefix DiskImageCache gives the files it
 * writes.
 */
package com.nortaren.android.image;

import java.io.File;
import java.io.FilenameFilter;

final class CacheFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File file, String filename) {
        return filename.startsWith("cache_");
    }
}
