// Stand-in for the APK-expansion downloader library: the client's connection to the download
// service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    void connect(Context c);

    Messenger getMessenger();
}
