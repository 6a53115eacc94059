// Stand-in for the APK-expansion zip_file library: lists the entries of an expansion zip file.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    public static class ZipEntryRO {
        public final long mCompressedLength;

        ZipEntryRO(long compressedLength) {
            mCompressedLength = compressedLength;
        }
    }

    private final ZipEntryRO[] mEntries;

    /**
     * Reads the zip's directory; a missing file or one that is not a zip gives IOException.
     */
    public ZipResourceFile(String zipFileName) throws IOException {
        List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
        ZipFile zip = new ZipFile(zipFileName);
        try {
            Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements()) {
                ZipEntry ze = e.nextElement();
                entries.add(new ZipEntryRO(ze.getCompressedSize()));
            }
        } finally {
            zip.close();
        }
        mEntries = entries.toArray(new ZipEntryRO[entries.size()]);
    }

    public ZipEntryRO[] getAllEntries() {
        return mEntries;
    }
}
