package com.minelor.callofsparta;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service.
 */
public class SampleDownloaderService extends DownloaderService {

    // The app's Base64-encoded public key from the Google Play Console goes here.
    private static final String BASE64_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

    private static final byte[] SALT = new byte[] {
            7, -23, 61, 5, -88, 102, 19, -4, 37, -70, 11, 90, -15, 28, 66, -9, 3, -121, 44, 58
    };

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }
}
