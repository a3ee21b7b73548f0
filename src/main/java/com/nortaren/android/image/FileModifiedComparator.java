/*
 * Sorts files newest first: the file with the later last-modified time compares as smaller, so it
 * ends up at index 0.
 */
package com.nortaren.android.image;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator {

    @Override
    public boolean equals(Object other) {
        return true;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByModified((File) o1, (File) o2);
    }

    public int compareByModified(File file1, File file2) {
        long diff = file1.lastModified() - file2.lastModified();
        // A positive difference means file1 is newer.
        if (diff > 0) {
            return -1;
        } else if (diff == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
