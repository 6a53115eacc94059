// Stand-in for the APK-expansion downloader library: connects a client to the download service
// and starts the service when the main expansion file is missing from the OBB folder.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** Messages from the service to a client. */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10; // new state in arg1
    public static final int MSG_ONDOWNLOADPROGRESS = 11; // figures in the Bundle

    public static final String PARAM_OVERALL_TOTAL = "overallTotal";
    public static final String PARAM_OVERALL_PROGRESS = "overallProgress";
    public static final String PARAM_TIME_REMAINING = "timeRemaining";
    public static final String PARAM_CURRENT_SPEED = "currentSpeed";

    /** Extra of the service's start intent: the PendingIntent that opens the client. */
    public static final String EXTRA_PENDING_INTENT = "notificationClient";

    private static final String TAG = "DownloaderClient";

    private DownloaderClientMarshaller() {}

    public static IStub CreateStub(IDownloaderClient client, Class<?> downloaderService) {
        return new Stub(client, downloaderService);
    }

    @SuppressWarnings("deprecation")
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        String fileName = Helpers.getExpansionAPKFileName(context, true, pi.versionCode);
        // Only the main file's presence is checked, not its size or a patch file, and
        // DOWNLOAD_REQUIRED is never returned; the library decides from its downloads database and
        // the recorded file sizes.
        if (new File(Helpers.generateSaveFileName(context, fileName)).isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return LVL_CHECK_REQUIRED;
    }

    /**
     * Nothing here unbinds the service; the library's stub also offers disconnect(Context), which
     * does.
     */
    private static class Stub implements IStub, ServiceConnection {
        private final IDownloaderClient mClient;
        private final Class<?> mServiceClass;
        private boolean mBound;

        private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ONDOWNLOADSTATE_CHANGED:
                        mClient.onDownloadStateChanged(msg.arg1);
                        break;
                    case MSG_ONDOWNLOADPROGRESS:
                        Bundle b = msg.getData();
                        mClient.onDownloadProgress(new DownloadProgressInfo(
                                b.getLong(PARAM_OVERALL_TOTAL),
                                b.getLong(PARAM_OVERALL_PROGRESS),
                                b.getLong(PARAM_TIME_REMAINING),
                                b.getFloat(PARAM_CURRENT_SPEED)));
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        });

        Stub(IDownloaderClient client, Class<?> serviceClass) {
            mClient = client;
            mServiceClass = serviceClass;
        }

        @Override
        public void connect(Context c) {
            if (mBound) {
                return;
            }
            mBound = c.bindService(new Intent(c, mServiceClass), this, Context.BIND_AUTO_CREATE);
            if (!mBound) {
                Log.w(TAG, "Could not bind to " + mServiceClass.getName());
            }
        }

        @Override
        public Messenger getMessenger() {
            return mMessenger;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mClient.onServiceConnected(new Messenger(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "Download service disconnected: " + name);
        }
    }
}
