/*
 * Runs the game's Android entry activity. At creation it checks the APK expansion file; when a
 * download is required it shows a download and verification screen, driven by the downloader
 * service's state and progress callbacks, and otherwise it starts the game. It also reads install
 * referrer data, sets up Firebase and AppsFlyer tracking, and takes JSON commands from the native
 * side through DealCmd. A "pay" command stores the order context in fields, queries product
 * details and launches the billing flow. Finished purchases return through onPurchasesUpdated as
 * receipts sent to native code, whose later replies consume the purchase and clear its per-role,
 * per-product throttle entry.
 */
package org.cocos2dx.cpp_empty_test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.minelor.callofsparta.R;
import com.minelor.callofsparta.SampleDownloaderService;
import com.minelor.platformsdk.AnalyticsManager;
import com.minelor.platformsdk.EventTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.MyApplication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the downloader client that receives expansion download state and progress and as
 * the purchase listener registered on the BillingClient in initOther, so both callback streams
 * land on this one instance.
 */
public class AppActivity extends Cocos2dxActivity implements IDownloaderClient, PurchasesUpdatedListener {

    public final static String SENDERID = "YOUR_SENDER_ID";
    /**
     * Holds this activity so the anonymous listeners and runnables can use it as the dialog
     * context and for launchBillingFlow; it is set first thing in onCreate.
     */
    private Activity m_MyActivity;

    public final static String GAME_SD_FOLDER = "CallOfSparta";

    private static final String LOG_TAG = "LVLDownloader";

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Created once in initOther and cleared in onDestroy. Each GooglePay_ entry method checks
     * isReady and, when not connected, calls startConnection and goes on only if setup returns OK.
     */
    private BillingClient m_BillingClient;
    /**
     * Order context from the latest pay command. Each pay command overwrites these fields, and
     * GooglePay_ProcessPayInner reads them later, once product details arrive, so a second pay
     * sent before then replaces the first one's values.
     */
    private String m_strProductID="";
    private String m_strRoleID="";
    private String m_strAccountID="";
    private String m_strServerOrderID="";
    /**
     * Product IDs parsed from the id1, id2, ... keys of a querySku command; the list is cleared
     * and rebuilt on each such command.
     */
    private ArrayList<String> m_ListProductSku;
    /**
     * Maps the key roleId_productId to the time in milliseconds of the last pay that was let
     * through. A value of 0 after a reset lets the next pay for that key pass the time check.
     */
    private Map<String,Long> m_MapServerOrderTimes;
    /**
     * Maps the same roleId_productId key to the server order ID taken from callBackInfo, so a
     * receipt can be matched back to its order.
     */
    private Map<String,String> m_MapServerOrders;
    /**
     * Count that a transaction ID's stored check number must exceed before repeiptRefresh may
     * consume it; see GooglePay_CheckPurchaseCanDestory.
     */
    private final int PURCHASE_CHECK = 3;
    /**
     * Counts repeiptRefresh checks per transaction ID; an entry is removed once its purchase is
     * cleared for consumption.
     */
    private Map<String, Integer> m_MapInvalidPruchaseCheck;
    /**
     * Minimum spacing of 30,000 ms between two accepted pays of the same product by the same role.
     */
    private final int MAX_ORDER_TIME = 30 * 1000; // ms

    static final int RC_REQUEST = 10001;

    /**
     * Returns the main expansion file name for version 1, the same name that the single entry in
     * xAPKS produces.
     */
    public String GetExtensionFileName()
    {
        return Helpers.getExpansionAPKFileName(this, true, 1);
    }

    // You should make sure all file size is correct
    private static class XAPKFile {

        /**
         * Tells whether this entry is the main expansion file or a patch; together with the
         * version it selects the file name through Helpers.
         */
        public final boolean mIsMain;
        public final int mFileVersion;
        /**
         * Expected size in bytes. Helpers.doesFileExist compares the file on disk against it, so
         * both the delivery check and the verification task depend on this value being exact.
         */
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Lists each expansion file the app needs. Both expansionFilesDelivered and the verification
     * task walk this array; it holds one main file of version 1 with an expected size of 1 byte.
     */
    private final static XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true: main; false: patch
                    1, // the version of the APK that the file was uploaded
                    // against
                    1L // the length of the file in bytes
            )
    };

    /**
     * Go through each of the APK Expansion files defined in the structure above
     * and determine if the files are present and match the required size.
     *
     * @return true if they are present.
     */
    boolean expansionFilesDelivered() {
        // Returns false at the first file that is missing or has a different size, so one bad
        // entry is enough to send onCreate down the download path; an empty array would return
        // true.
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    private static final float SMOOTHING_FACTOR = 0.005f;

    /**
     * Used to perform the APK expansion downloading.
     */
    private IStub mDownloaderClientStub;

    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private ProgressBar mPB;

    private View mDashboard;
    private View mCellMessage;

    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    private boolean mStatePaused;

    private int mState;

    private boolean mCancelValidation;

    /**
     * Overall byte count from the last progress report. The verification result reuses it to show
     * a full fraction, and it stays 0 if no progress report arrived.
     */
    private long mTotalDownloadSize = 0L;

    /**
     * Updates the status text only when the state really changes, so repeated callbacks with the
     * same state do not touch the label.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    /**
     * The button shows the next available action, Resume while paused and Pause while running. The
     * click handler in initializeDownloadUI reads mStatePaused to choose which request it sends to
     * the service.
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume :
                R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }

    /**
     * Proxy to the download service, set in onServiceConnected; the button handlers call it
     * directly.
     */
    private IDownloaderService mRemoteService;

    /**
     * Go through each of the Expansion APK files and open each as a zip file.
     * Fails if any file is missing or can't be opened.
     */
    void validateXAPKZipFiles() {
        // Runs the zip checks in the task's background step. onPreExecute and onPostExecute run on
        // the UI thread and rewire the single pause button as cancel, OK or exit.
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

            @Override
            protected void onPreExecute() {
                mDashboard.setVisibility(View.VISIBLE);
                mCellMessage.setVisibility(View.GONE);
                mStatusText.setText(R.string.text_verifying_download);
                // During verification this button no longer pauses the download; its click only
                // sets mCancelValidation.
                mPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCancelValidation = true;
                    }
                });
                mPauseButton.setText(R.string.text_button_cancel_verify);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // For each expected file it confirms the file exists with the right size, resolves
                // its full path and opens it as a zip; any failure returns false at once.
                for (XAPKFile xf : xAPKS) {
                    String fileName = Helpers.getExpansionAPKFileName(Cocos2dxActivity.s_activityInstance, xf.mIsMain, xf.mFileVersion);
                    if (!Helpers.doesFileExist(Cocos2dxActivity.s_activityInstance, fileName, xf.mFileSize, false))
                        return false;
                    // generateSaveFileName turns the bare expansion name into a path under the
                    // app's expansion storage, which ZipResourceFile needs in order to open the
                    // file.
                    fileName = Helpers.generateSaveFileName(Cocos2dxActivity.s_activityInstance, fileName);
                    ZipResourceFile zrf;

                    try {
                        // Opening the file reads its zip directory. An IOException here, for
                        // example from a truncated file, marks verification as failed.
                        zrf = new ZipResourceFile(fileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }

                    ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                    /**
                     * First calculate the total compressed length
                     */
                    long totalCompressedLength = 0;

                    for (ZipResourceFile.ZipEntryRO entry : entries) {
                        totalCompressedLength += entry.mCompressedLength;
                    }
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // On success the bar is forced to 1 of 1 and 100%, and the button becomes OK,
                // which starts the app through StartThisApp.
                if (result) {
                    mDashboard.setVisibility(View.VISIBLE);
                    mCellMessage.setVisibility(View.GONE);
                    mStatusText.setText(R.string.text_validation_complete);
                    mTimeRemaining.setText(getString(com.android.vending.expansion.downloader.R.string.time_remaining, "0"));
                    mPB.setMax(1);
                    mPB.setProgress(1);
                    mProgressPercent.setText("100%");
                    mProgressFraction.setText(Helpers.getDownloadProgressString(mTotalDownloadSize, mTotalDownloadSize));
                    mPauseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StartThisApp();
                        }
                    });
                    mPauseButton.setText(android.R.string.ok);
                } else {
                    // On failure the only way on is the Cancel button, which finishes the
                    // activity.
                    mDashboard.setVisibility(View.VISIBLE);
                    mCellMessage.setVisibility(View.GONE);
                    mStatusText.setText(R.string.text_validation_failed);
                    mPauseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    mPauseButton.setText(android.R.string.cancel);
                }
                super.onPostExecute(result);
            }
        };

        // doInBackground does not read the argument passed here.
        validationTask.execute(new Object());
    }

    private void initializeDownloadUI() {
        // The stub is created before the layout is set. Because onResume connects only a non-null
        // stub, the service link exists only on this download path.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
        setContentView(R.layout.download_view);

        mPB = findViewById(R.id.progressBar);
        mStatusText = findViewById(R.id.statusText);
        mProgressFraction = findViewById(R.id.progressAsFraction);
        mProgressPercent = findViewById(R.id.progressAsPercentage);
        mAverageSpeed = findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = findViewById(R.id.progressTimeRemaining);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        mPauseButton = findViewById(R.id.pauseButton);
        mWiFiSettingsButton = findViewById(R.id.wifiSettingsButton);

        // Sends continue or pause based on the current flag, then flips the label at once, before
        // the service reports its new state.
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mStatePaused) {
                    mRemoteService.requestContinueDownload();
                } else {
                    mRemoteService.requestPauseDownload();
                }
                setButtonPausedState(!mStatePaused);
            }
        });

        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        // This button is visible only in the cellular-permission states. It allows cellular
        // download, resumes the download and hides the prompt.
        Button resumeOnCell = findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mRemoteService.setDownloadFlags(
                                IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                        mRemoteService.requestContinueDownload();
                        mCellMessage.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Called once the stub binds to the service. It builds the proxy and hands the service this
     * client's messenger, after which state and progress updates start arriving.
     */
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    //IDownloaderClient
    public void onDownloadStateChanged(int newState) {
        // Maps each downloader state to dashboard and cellular-prompt visibility, whether the bar
        // is indeterminate, and the button's paused label. For example,
        // STATE_PAUSED_NEED_CELLULAR_PERMISSION hides the dashboard, shows the cellular prompt and
        // sets the button to Resume.
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                paused = false;
                indeterminate = true;
                break;

            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                showCellMessage = true;
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;
            // Completion skips the UI updates below and hands over to zip verification, which
            // redraws the screen itself.
            case IDownloaderClient.STATE_COMPLETED:
                validateXAPKZipFiles();
                return;
            // Any other state shows the dashboard with an indeterminate bar and a Resume label.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }
        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    /**
     * Refreshes speed, remaining time, bar and text from one progress report, and keeps the
     * overall total in mTotalDownloadSize for the verification screen.
     */
    public void onDownloadProgress(DownloadProgressInfo progress) {

        mAverageSpeed.setText(getString(com.android.vending.expansion.downloader.R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(com.android.vending.expansion.downloader.R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));
        mTotalDownloadSize = progress.mOverallTotal;
        // ProgressBar takes int values, so both totals are shifted right by 8 bits, which divides
        // them by 256. A 3,221,225,472-byte total, above Integer.MAX_VALUE, becomes 12,582,912,
        // and the ratio of progress to max stays the same.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage is computed in long arithmetic before dividing. For 1,500,000 of
        // 6,000,000 bytes this gives 150,000,000 / 6,000,000 = 25%.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /
                progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
    }

    @Override
    protected void onResume() {
        // The stub exists only after initializeDownloadUI has run. Connecting it leads to
        // onServiceConnected.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up tracking, fullscreen and referrer reading, then either shows the download screen
        // and returns, or calls StartThisApp.
        super.onCreate(savedInstanceState);
        m_MyActivity = this;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Init AppsFlyer
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this);
        // init configures the AppsFlyer SDK with the key, and start then begins tracking for this
        // activity.
        AppsFlyerLib.getInstance().start(this);

        // Remove the status bar
        Window window = super.getWindow();
        // Removes the title bar and forces fullscreen through the window flags.
        if (null != window) {
            super.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        initInstallReferrerServer();

        // Without the expansion file the download screen shows instead of the game.
        if (!expansionFilesDelivered()) {
            try {
                // The pending intent points back to this activity, so the download service has a
                // way to reopen it.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, AppActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                // When a download is required, the download UI replaces the game and onCreate
                // returns early. On NO_DOWNLOAD_REQUIRED, or if the package lookup throws,
                // execution falls through to StartThisApp.
                if (DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
                        SampleDownloaderService.class) != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    initializeDownloadUI();
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        StartThisApp();

        return;
    }
    /**
     * Kept as a field so the setup callback can read the details and then end the connection.
     */
    InstallReferrerClient referrerClient;
    protected void initInstallReferrerServer()
    {
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        // Setup is asynchronous. On OK the referrer details are read and forwarded; every response
        // code reaches endConnection afterwards.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.

                        try {

                            // getInstallReferrer declares RemoteException; that exception and any
                            // JSON error are only logged, and nothing is forwarded.
                            ReferrerDetails response = referrerClient.getInstallReferrer();

                            String referrerUrl = response.getInstallReferrer();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

                            // Bundles the referrer URL, the click and install-begin times in
                            // seconds, and the instant flag under fixed keys, then hands them to
                            // MyApplication.addTAData.
                            JSONObject object_TAData = new JSONObject();
                            object_TAData.put("referrerUrl", referrerUrl);
                            object_TAData.put("referrerClickTime", referrerClickTime);
                            object_TAData.put("appInstallTime", appInstallTime);
                            object_TAData.put("instantExperienceLaunched", instantExperienceLaunched);

                            MyApplication.addTAData(object_TAData);

                        } catch (RemoteException e) {

                            e.printStackTrace();
                        }
                        catch (Exception e) {

                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        break;
                }
                // The referrer is read once, so the service connection is released here.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the billing connection only if it is ready, then drops the client, so later
        // GooglePay_ calls stop at their null checks.
        try {
            if (null != m_BillingClient) {
                if (true == m_BillingClient.isReady()) {
                    m_BillingClient.endConnection();
                }

                m_BillingClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the superclass first and then to EventTracker; an exception from
        // either is logged and does not leave this callback.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // pass on the activity result to the helper for handling
            EventTracker.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Handles commands sent from the native side
    @Override
    public void DealCmd(JSONObject reJson) {
        // Each command reads its fields with getString or getInt, which throw JSONException when a
        // key is missing. The outer catch then logs the error, and the rest of that command is
        // skipped.
        try {
            String strCmd = reJson.getString("cmd");
            // Commands are matched ignoring case, so PAY and pay take the same branch; an unknown
            // cmd does nothing.
            if (strCmd.compareToIgnoreCase("pay") == 0) {
                int count = reJson.getInt("count");
                // callBackInfo becomes the server order ID that later receipts for this role and
                // product carry as id.
                m_strServerOrderID = reJson.getString("callBackInfo");
                m_strProductID = reJson.getString("productID");
                m_strRoleID = reJson.getString("roleId");
                m_strAccountID = reJson.getString("accountId");
                // Billing runs asynchronously, so DealCmd returns before any purchase screen
                // appears.
                GooglePay_StartPay();
            } else if (strCmd.compareToIgnoreCase("paysuc") == 0) {
                // paysuc consumes the purchase token, clears the throttle for that role and
                // product, and reports the sale to Firebase, EventTracker and AppsFlyer.
                int count = reJson.getInt("count");
                String productID = reJson.getString("productID");
                String serverID = reJson.getString("serverId");
                String productName = reJson.getString("productName");
                String roleName = reJson.getString("roleName");
                String roleID = reJson.getString("roleId");
                int diamondCount = reJson.getInt("diamondCount");
                String PayRealInfo = reJson.getString("Receipt");
                int RealPayValue = reJson.getInt("Price");

                // Consumption has its own try block, so a missing GooglePayPurchaseToken does not
                // stop the analytics below.
                try {
                    String payToken = reJson.getString("GooglePayPurchaseToken");
                    GooglePay_Consume(payToken);
                    GooglePay_ResetServerOrderTime(roleID, productID);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // FireBaseAnalytics pay 
                try {
                    Bundle payBundle = new Bundle();
                    // Firebase receives the raw Price integer, while EventTracker and AppsFlyer
                    // below receive it divided by 100.
                    payBundle.putDouble(FirebaseAnalytics.Param.VALUE, RealPayValue);
                    mFirebaseAnalytics.logEvent("ecommerce_purchase", payBundle);
                    Log.d("sparta", "FireBaseAnalytics pay");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // End of FireBaseAnalytics pay 

                JSONObject jsonReceipt = new JSONObject(PayRealInfo);
                // optString yields an empty string when Receipt has no orderId, which skips
                // EventTracker and AppsFlyer. A Receipt that is not valid JSON throws instead, and
                // the outer catch ends the command.
                String strOrderID = jsonReceipt.optString("orderId");
                if (!strOrderID.isEmpty()) {
                    // Price is in hundredths, so Price 499 gives 4.99. With count 2, the AppsFlyer
                    // revenue is 4.99 * 2 = 9.98.
                    double realPrice = RealPayValue / 100.0;
                    EventTracker.trackEndPay(productID, productName, realPrice, count, strOrderID, true);

                    // AppsFlyer tracking
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put(AFInAppEventParameterName.REVENUE, realPrice*count);
                    eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, productName);
                    eventValue.put(AFInAppEventParameterName.CONTENT_ID, productID);
                    eventValue.put(AFInAppEventParameterName.CURRENCY, AnalyticsManager.sharedInstance().getCurrency());
                    eventValue.put(AFInAppEventParameterName.RECEIPT_ID, strOrderID);
                    AppsFlyerLib.getInstance().logEvent(this, AFInAppEventType.PURCHASE, eventValue);
                    // End of AppsFlyer tracking
                }
            } else if (strCmd.compareToIgnoreCase("popReceipt") == 0) {
                // popReceipt asks Google Play again for owned purchases and either consumes them
                // or resends them as receipts.
                GooglePay_CheckUnFinishedPurchase();
            } else if (strCmd.compareToIgnoreCase("repeiptRefresh") == 0) {
                try {

                    // repeiptRefresh consumes only once the same TransactionID has been checked
                    // often enough; earlier calls only raise the count.
                    String strTransactionID = reJson.getString("TransactionID");
                    if (true == GooglePay_CheckPurchaseCanDestory(strTransactionID)) {
                        String strGooglePayPurchaseToken = reJson.getString("GooglePayPurchaseToken");
                        GooglePay_Consume(strGooglePayPurchaseToken);
                        GooglePay_ResetServerOrderTime(reJson.getString("roleId"),
                                reJson.getString("productID"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (strCmd.compareToIgnoreCase("repeiptValidated") == 0) {
                try {
                    // repeiptValidated consumes at once and clears the throttle, with no counting.
                    String strGooglePayPurchaseToken = reJson.getString("GooglePayPurchaseToken");
                    GooglePay_Consume(strGooglePayPurchaseToken);
                    GooglePay_ResetServerOrderTime(reJson.getString("roleId"),
                            reJson.getString("productID"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (strCmd.compareToIgnoreCase("querySku") == 0) {
                // The command is held in a final local so that the runnable below can read it.
                final JSONObject json = reJson;
                // On the UI thread it first checks unfinished purchases, then rebuilds the product
                // list and queries prices.
                runOnUiThread(new Runnable() {
                    public void run() {
                        AppActivity.this.GooglePay_CheckUnFinishedPurchase();
                        try {
                            int index = 1;
                            if (null == AppActivity.this.m_ListProductSku) {
                                AppActivity.this.m_ListProductSku = new ArrayList<String>();
                            } else {
                                AppActivity.this.m_ListProductSku.clear();
                            }

                            try {
                                // Reads id1, id2, ... until getString throws on the first missing
                                // key. With keys id1 and id2, index ends at 3, so index > 1 means
                                // at least one ID was read.
                                while (true) {
                                    String strSku = json.getString("id" + String.valueOf(index));
                                    AppActivity.this.m_ListProductSku.add(strSku);
                                    index = index + 1;
                                }
                            } catch (Exception e) {
                                if (index > 1) {
                                    //开始请求内购项目信息
                                    try {
                                        Log.d("sparta", "queryInventoryAsync start products_sku");
                                        // Prices are queried at once if connected and otherwise
                                        // after a successful connection; with no client, nothing
                                        // is queried.
                                        if (null != AppActivity.this.m_BillingClient) {
                                            if (true == AppActivity.this.m_BillingClient.isReady()) {
                                                AppActivity.this.GooglePay_QueryAllSkuDetails();
                                            } else {
                                                AppActivity.this.m_BillingClient.startConnection(new BillingClientStateListener() {
                                                    @Override
                                                    public void onBillingSetupFinished(BillingResult billingResult) {
                                                        if (null != billingResult) {
                                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                                AppActivity.this.GooglePay_QueryAllSkuDetails();
                                                            }
                                                        }
                                                    }
                                                    @Override
                                                    public void onBillingServiceDisconnected(){

                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception ee) {
                                        ee.printStackTrace();
                                    }
                                } else {
                                    // With no IDs, the price query is skipped and only a log line
                                    // is written.
                                    Log.d("sparta", "queryInventoryAsync start");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else if (strCmd.compareToIgnoreCase("loginTime") == 0) {
                // loginTime logs the given value to Firebase as timeValue of a login_time event; a
                // missing key is logged and the command ends.
                try {
                    int loginTime = reJson.getInt("loginTime");

                    // FireBaseAnalytics loginTime 
                    Bundle payBundle = new Bundle();
                    payBundle.putInt("timeValue", loginTime);
                    mFirebaseAnalytics.logEvent("login_time", payBundle);
                    Log.d("sparta", "FireBaseAnalytics loginTime: "+loginTime);
                    // End of FireBaseAnalytics loginTime 
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initOther() {
        m_base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
        super.initOther();

        try {
            // If the key contains the marker text, the thrown exception is caught just below. No
            // BillingClient is then built, and the purchase commands find a null client and do
            // nothing.
            if (m_base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
                throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
            }

            Log.d("sparta", "Creating BillingClient.");
            // The client is built only once. This activity is its purchase listener, and pending
            // one-time purchases are enabled; GooglePay_SendReceiptToServer skips purchases still
            // in the PENDING state.
            if (null == m_BillingClient) {
                m_BillingClient = BillingClient.newBuilder(this)
                        .setListener(this)
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                        .build();

                if (null != m_BillingClient) {
                    // Nothing is done with the result of this first connection; each later billing
                    // call checks isReady and reconnects when needed.
                    m_BillingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult)
                        {

                        }
                        @Override
                        public void onBillingServiceDisconnected()
                        {

                        }
                    });
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    // Listener that's called when purchases are updated
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Each purchase from a successful update goes to native code as a receipt. Response codes
        // other than OK and ERROR, such as a user cancel, lead to no action.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && null != list) {
            for (Purchase purchase : list) {
                GooglePay_SendReceiptToServer(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
            // The dialog is built through runOnUiThread, and its Confirm button only closes it.
            runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(m_MyActivity)
                            .setTitle("Warning")
                            .setMessage("Please open your GooglePlay first")
                            .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).setCancelable(false).show();
                }
            });
        }
    }

    /**
     * Requests INAPP details for every ID in m_ListProductSku and sends native code one skuDetails
     * command that maps each returned product ID to its formatted price, such as
     * {"cmd":"skuDetails","gem_1":"$0.99"}. Nothing is sent unless the response code is OK.
     */
    private void GooglePay_QueryAllSkuDetails()
    {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
        for (int i=0;i<m_ListProductSku.size(); ++i) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(m_ListProductSku.get(i))
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        m_BillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         QueryProductDetailsResult productDetailsResult) {
                        int iResponseCode = billingResult.getResponseCode();
                        if (iResponseCode == BillingClient.BillingResponseCode.OK) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("cmd", "skuDetails");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // Process the result.
                            for (ProductDetails details : productDetailsResult.getProductDetailsList()) {
                                if (null != details) {
                                    Log.d("sparta", "details -------------" + details.getProductId());
                                    try {
                                        String productId = details.getProductId();
                                        // A JSONException for one product only drops that
                                        // product's entry; the other products still go into the
                                        // command.
                                        jsonObject.put(productId, details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } // end if null
                            } // end forEach
                            String jsonStr = jsonObject.toString();
                            Log.d("jsonStr", "jsonStr Info " + jsonStr);

                            // SendCmdToNativa passes the JSON string to the native side, the
                            // opposite direction from DealCmd.
                            Cocos2dxHelper.SendCmdToNativa(jsonStr);
                        }
                    }
                }
        );
    }

    /**
     * Entry point for a pay command. It goes to GooglePay_ProcessPayInner at once when connected
     * and otherwise after a successful reconnect; a failed connection or a missing client ends the
     * request with no message.
     */
    private void GooglePay_StartPay() {
        if (null != m_BillingClient) {
            if (true == m_BillingClient.isReady()) {
                GooglePay_ProcessPayInner();
            } else {
                m_BillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (null != billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                GooglePay_ProcessPayInner();
                            }
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected()
                    {
                    }
                });
            }
        }
    }

    private void GooglePay_ProcessPayInner()
    {
        if (null == m_BillingClient) {
            return ;
        }

        // Looks up only the product in m_strProductID; the purchase is then launched for the first
        // returned detail.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(m_strProductID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        m_BillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         QueryProductDetailsResult productDetailsResult) {
                        int iResponseCode = billingResult.getResponseCode();
                        if (iResponseCode == BillingClient.BillingResponseCode.OK) {
                            List<ProductDetails> list = productDetailsResult.getProductDetailsList();
                            // An empty list, as for an unknown product ID, ends the pay without
                            // any message.
                            if (list.size() > 0) {

                                List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
                                paramsList.add(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(list.get(0))
                                                .build()
                                );

                                // Launch the billing flow
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(paramsList)
                                        .setObfuscatedAccountId(m_strAccountID)
                                        .setObfuscatedProfileId(m_strRoleID)
                                        .build();

                                if (null != flowParams) {
                                    // Holds the remaining wait that GooglePay_AddServerOrder fills
                                    // in when it refuses an order, since that method returns only
                                    // a boolean.
                                    Reference<Integer> nDetailTime = new Reference<Integer>(0);
                                    // The do-while(false) runs its body exactly once and lets
                                    // break skip launchBillingFlow when the throttle refuses.
                                    do {
                                        // The order is recorded and throttled only here, after the
                                        // details have arrived. A refusal shows the wait in whole
                                        // seconds by integer division: 18,500 ms remaining appears
                                        // as 18 seconds.
                                        if (false == GooglePay_AddServerOrder(m_strRoleID, m_strProductID, m_strServerOrderID, nDetailTime)) {
                                            m_MyActivity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    new AlertDialog.Builder(m_MyActivity)
                                                            .setTitle("Warning")
                                                            .setMessage("Your operation is too frequent, please retry in " +
                                                                    nDetailTime.get() / 1000 + " seconds")
                                                            .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {

                                                                }
                                                            }).setCancelable(false).show();
                                                }
                                            });

                                            break;
                                        }

                                        // The outcome of the purchase arrives later through
                                        // onPurchasesUpdated.
                                        m_BillingClient.launchBillingFlow(m_MyActivity, flowParams);
                                    } while (false);
                                }
                            }
                        }
                    }
                }
        );
    }

    // Consumes the purchase with the given token, connecting first if needed
    private void GooglePay_Consume(final String strPruchaseToken)
    {
        // A null token or client ends the call. Otherwise consumption runs at once when connected
        // or after a successful reconnect, with the same ConsumeParams built in either branch.
        if (null == strPruchaseToken) {
            return ;
        }

        if (null == m_BillingClient) {
            return ;
        }

        if (true == m_BillingClient.isReady()) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(strPruchaseToken)
                            .build();

            if (null != consumeParams) {
                // The consume response does not change any state held by this class.
                m_BillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        int iResponseCode = billingResult.getResponseCode();
                        if (iResponseCode == BillingClient.BillingResponseCode.OK) {

                        } // end if OK
                        else {

                        } // end else
                    } // end onConsumeResponse
                });
            }
        } else {
            m_BillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (null != billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(strPruchaseToken)
                                            .build();

                            if (null != consumeParams) {
                                m_BillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                        int iResponseCode = billingResult.getResponseCode();
                                        if (iResponseCode == BillingClient.BillingResponseCode.OK) {

                                        } // end if OK
                                        else {

                                        } // end else
                                    } // end onConsumeResponse
                                });
                            }
                        }
                    }
                }
                @Override
                public void onBillingServiceDisconnected()
                {
                }
            });
        }
    }

    /**
     * Wraps GooglePay_CheckUnFinishedPurchaseInner in the same ready-or-reconnect pattern as
     * GooglePay_StartPay.
     */
    private void GooglePay_CheckUnFinishedPurchase() {
        if (null == m_BillingClient) {
            return;
        }

        if (true == m_BillingClient.isReady()) {
            GooglePay_CheckUnFinishedPurchaseInner();
        } else {
            m_BillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (null != billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            GooglePay_CheckUnFinishedPurchaseInner();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }
    }

    /**
     * Lists owned INAPP purchases. Acknowledged ones are consumed straight away, and the rest are
     * sent to native code again as receipts so the server can confirm them.
     */
    private void GooglePay_CheckUnFinishedPurchaseInner()
    {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        m_BillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                for	(int i = 0; i < list.size(); i++)
                {
                    Purchase purchase = list.get(i);

                    if (null != purchase) {
                        if (purchase.isAcknowledged()) {
                            GooglePay_Consume(purchase.getPurchaseToken());
                        }
                        else {
                            GooglePay_SendReceiptToServer(purchase);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a googlepay command that carries the product ID, the original JSON, the signature, a
     * timestamp in seconds, the server order ID and the purchase token, and sends it to native
     * code.
     */
    private void GooglePay_SendReceiptToServer(Purchase purchase) {
        if (null == purchase) {
            return ;
        }

        // Pending purchases are not sent, since they have no final state yet.
        if (Purchase.PurchaseState.PENDING == purchase.getPurchaseState()) {
            return ;
        }

        JSONObject json = new JSONObject();

        try {
            // Seconds since the epoch, cast to int and sent as a string.
            int nTimeStamp = (int) (System.currentTimeMillis() / 1000);

            String strServerOrderID = GooglePay_GetServerOrder(purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                    purchase.getSkus().get(0));
            json.put("cmd", "googlepay");
            json.put("productID", purchase.getSkus().get(0));
            json.put("OriginalJson", purchase.getOriginalJson());
            json.put("Signature", purchase.getSignature());

            json.put("timeStamp", String.valueOf(nTimeStamp));
            json.put("id", strServerOrderID);

            json.put("GooglePayPurchaseToken", purchase.getPurchaseToken());
            String jsonStr = json.toString();
            Log.d("jsonStr", "jsonStr Info " + jsonStr);

            Cocos2dxHelper.SendCmdToNativa(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether repeiptRefresh may consume a transaction. Call 1 for an ID stores 1, and
     * calls 2 to 4 raise it to 2, 3 and 4. Call 5 sees 4 > PURCHASE_CHECK, removes the entry and
     * returns true, so the next call starts again from 1. A null ID returns false.
     */
    private boolean GooglePay_CheckPurchaseCanDestory(String strTransactionID) {
        if (null == strTransactionID) {
            return false;
        }

        if (null == m_MapInvalidPruchaseCheck) {
            m_MapInvalidPruchaseCheck = new HashMap<String,Integer>();
        }

        if (null == m_MapInvalidPruchaseCheck) {
            return false;
        }

        Integer check = m_MapInvalidPruchaseCheck.get(strTransactionID);
        if (null == check) {
            check = 1;
            m_MapInvalidPruchaseCheck.put(strTransactionID, check);

            return false;
        }

        if (check > PURCHASE_CHECK) {
            m_MapInvalidPruchaseCheck.remove(strTransactionID);
            return true;
        }
        else {
            check = check + 1;
            m_MapInvalidPruchaseCheck.put(strTransactionID, check);

            return false;
        }
    }

    /**
     * Records a pay attempt under roleId_productId unless an attempt for the same key was let
     * through within MAX_ORDER_TIME. It returns false on null input or throttling, and on
     * throttling it writes the remaining milliseconds into nDetailTime.
     */
    private boolean GooglePay_AddServerOrder(String strRoleID, String strProductID, String strServerOrder, Reference<Integer> nDetailTime) {
        if (null == strRoleID || null == strProductID || null == strServerOrder) {
            return false;
        }

        if (null == m_MapServerOrders) {
            m_MapServerOrders = new HashMap<String,String>();
        }
        if (null == m_MapServerOrderTimes) {
            m_MapServerOrderTimes = new HashMap<String,Long>();
        }

        if (null == m_MapServerOrders || null == m_MapServerOrderTimes) {
            return false;
        }

        String strItemKey = strRoleID + "_" + strProductID;
        Long nOldOrderTime = m_MapServerOrderTimes.get(strItemKey);
        long curTime = System.currentTimeMillis();

        // less than 30 second
        if (null != nOldOrderTime && curTime - nOldOrderTime <= MAX_ORDER_TIME) {
            if (null != nDetailTime) {
                // Example: a last order at 1,000,000 ms and a current time of 1,012,000 ms give
                // 12,000 <= 30,000, so the wait is 1,000,000 + 30,000 - 1,012,000 = 18,000 ms. Two
                // orders exactly 30,000 ms apart are still refused.
                nDetailTime.set((int) (nOldOrderTime + MAX_ORDER_TIME - curTime));
            }
            return false;
        }

        // Both maps change only when an order is accepted, so a refused attempt leaves the earlier
        // server order ID and time in place.
        m_MapServerOrders.put(strItemKey, strServerOrder);

        m_MapServerOrderTimes.put(strItemKey, curTime);

        return true;
    }

    private void GooglePay_ResetServerOrderTime(String strRoleID, String strProductID) {
        if (null == m_MapServerOrderTimes) {
            return;
        }

        if (null == strRoleID || null == strProductID) {
            return ;
        }

        String strItemKey = strRoleID + "_" + strProductID;
        // A time of 0 lets the next pay for this key pass the 30,000 ms check, and the server
        // order ID in m_MapServerOrders stays as it is; if the times map was never created,
        // nothing happens.
        m_MapServerOrderTimes.put(strItemKey, 0L);
    }

    /**
     * Returns the server order ID stored for roleId_productId, or an empty string when either part
     * is null, nothing has been stored yet, or the key is unknown.
     */
    private String GooglePay_GetServerOrder(String strRoleID, String strProductID) {
        if (null == strRoleID || null == strProductID) {
            return "";
        }

        if (null == m_MapServerOrders) {
            return "";
        }

        String strItemKey = strRoleID + "_" + strProductID;
        String strServerOrder = m_MapServerOrders.get(strItemKey);

        if (null == strServerOrder) {
            return "";
        }
        else {
            return strServerOrder;
        }
    }

    /**
     * Mutable box used as an out-parameter: GooglePay_AddServerOrder sets the remaining wait with
     * set, and the dialog runnable reads it later with get.
     */
    class Reference<T> {
        private T referent;

        public Reference(T value) {
            referent = value;
        }

        public void set(T value) {
            referent = value;
        }

        public T get() {
            return referent;
        }
    }
}
