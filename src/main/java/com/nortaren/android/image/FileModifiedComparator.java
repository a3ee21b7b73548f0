package com.nortaren.android.image;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files newest first by lastModified.
 */
final class FileModifiedComparator implements Comparator {

    @Override
    public boolean equals(Object paramObject) {
        return true;
    }

    @Override
    public int compare(Object paramObject1, Object paramObject2) {
        return compareByModified((File) paramObject1, (File) paramObject2);
    }

    public int compareByModified(File file1, File file2) {
        // Only the sign is used, so long differences never get truncated to an int.
        long i = file1.lastModified() - file2.lastModified();
        if (i > 0) {
            return -1;
        } else if (i == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
