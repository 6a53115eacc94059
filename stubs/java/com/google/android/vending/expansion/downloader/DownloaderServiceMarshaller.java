// Stand-in for the APK-expansion downloader library: turns a client's requests into messages to
// the download service's Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 3; // flags in arg1
    public static final int MSG_REQUEST_CLIENT_UPDATE = 4; // client messenger in replyTo

    private static final String TAG = "DownloaderService";

    private DownloaderServiceMarshaller() {}

    public static IDownloaderService CreateProxy(Messenger msg) {
        return new Proxy(msg);
    }

    /**
     * Only pause, continue, flags and client update are sent; the library's service proxy also
     * offers requestAbortDownload and requestDownloadStatus.
     */
    private static class Proxy implements IDownloaderService {
        private final Messenger mService;

        Proxy(Messenger service) {
            mService = service;
        }

        private void send(int what, int arg, Messenger replyTo) {
            Message m = Message.obtain(null, what, arg, 0);
            m.replyTo = replyTo;
            try {
                mService.send(m);
            } catch (RemoteException e) {
                Log.w(TAG, "Could not reach the download service", e);
            }
        }

        @Override
        public void requestPauseDownload() {
            send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
        }

        @Override
        public void requestContinueDownload() {
            send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
        }

        @Override
        public void setDownloadFlags(int flags) {
            send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
        }

        @Override
        public void onClientUpdated(Messenger clientMessenger) {
            send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
        }
    }
}
