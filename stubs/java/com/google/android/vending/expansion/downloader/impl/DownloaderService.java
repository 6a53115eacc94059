// Stand-in for the APK-expansion downloader library: the download service. Before any download
// it must pass the licence check to learn the file's address; the licensing server's stand-in
// below refuses every request, so the service ends in STATE_FAILED_UNLICENSED and downloads
// nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    private final List<Messenger> mClients = new ArrayList<Messenger>();
    private int mState = IDownloaderClient.STATE_IDLE;
    private int mFlags;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicence();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    mFlags = msg.arg1;
                    Log.i(TAG, "Download flags set to " + mFlags);
                    reportState();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    Messenger client = msg.replyTo;
                    if (client != null) {
                        if (!mClients.contains(client)) {
                            mClients.add(client);
                        }
                        sendState(client);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    });

    /**
     * Subclasses here implement only the key and the salt; the library's service also requires
     * getAlarmReceiverClassName.
     */
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The pending intent put in the start intent is never read; the library's service keeps it
        // to open the client from its download notification, which this stub never shows.
        checkLicence();
        return START_NOT_STICKY;
    }

    /**
     * Asks the licensing server for the download's address. Its stand-in refuses every request,
     * whatever the key, salt, date or download flags, so no address is ever learned.
     */
    private void checkLicence() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        Log.w(TAG, "Licence check for " + getPackageName() + " refused (public key "
                + (getPublicKey() == null ? "missing" : "given") + ", salt of "
                + (getSALT() == null ? 0 : getSALT().length) + " bytes)");
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    private void setState(int newState) {
        if (mState != newState) {
            Log.i(TAG, "State " + mState + " -> " + newState);
            mState = newState;
        }
        reportState();
    }

    private void reportState() {
        Iterator<Messenger> it = mClients.iterator();
        while (it.hasNext()) {
            if (!sendState(it.next())) {
                it.remove();
            }
        }
    }

    /**
     * Returns false when the client is gone.
     */
    private boolean sendState(Messenger client) {
        Message m = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
                mState, 0);
        try {
            client.send(m);
            return true;
        } catch (RemoteException e) {
            Log.w(TAG, "Client gone", e);
            return false;
        }
    }
}
