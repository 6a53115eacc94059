/*
 * Robolectric tests that start AppActivity through Launch.startApp and then check what it did:
 * which views it shows, which service it started, what it logged (read back from ShadowLog) and
 * what it sent to the native game (read from NativeGame.getReceivedCmds). setUp deletes the main
 * expansion file before every test, so each launch shows the download screen unless the test asks
 * for the file. Game-side requests go in through DealCmd as JSON objects whose "cmd" field picks
 * the action. Billing and push callbacks are called directly, with hand-built Purchase,
 * BillingResult and RemoteMessage objects.
 */
package org.cocos2dx.cpp_empty_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.firebase.messaging.RemoteMessage;
import com.minelor.callofsparta.MyFirebaseMessagingService;
import com.minelor.callofsparta.R;
import com.minelor.callofsparta.SampleDownloaderService;
import com.minelor.platformsdk.AnalyticsManager;
import com.minelor.platformsdk.EventTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.NativeGame;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Set again in each setUp and used by every helper that builds expansion paths or reads
     * shadows.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers an external storage directory with the shadow environment before any expansion
        // file path is built or written.
        ShadowEnvironment.addExternalDir("storage");
        // A fresh install: no expansion file yet.
        expansionFile().delete();
        // This value is set through a static call, so it is reset here to keep one test's value
        // out of the next.
        EventTracker.setUserRegisterDate("");
    }

    private File expansionFile() {
        // The main expansion file (main = true) for version code 1, at the path the downloader
        // helpers give for this app.
        return new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 1)));
    }

    /** Starts the app as Android would: with or without the one-byte main expansion file. */
    private AppActivity launch(boolean withExpansionFile) throws Exception {
        // The file has to exist before startApp, because startApp creates the activity and tests
        // with the file see no downloader started.
        if (withExpansionFile) {
            writeExpansionFile(new byte[] {1});
        }
        return Launch.startApp(app).get();
    }

    private void writeExpansionFile(byte[] content) throws Exception {
        File file = expansionFile();
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so handler-posted UI changes and service
        // replies are in place before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String text) {
        return countLogs(tag, text) > 0;
    }

    /**
     * Counts entries whose tag matches exactly and whose message contains the text. Tests that
     * compare counts take a baseline first, since startup may already have logged the same text.
     */
    private static int countLogs(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject lastCmdToNative() throws Exception {
        List<String> cmds = NativeGame.getReceivedCmds();
        // Returns null when nothing has been sent yet; otherwise it parses only the newest
        // command.
        return cmds.isEmpty() ? null : new JSONObject(cmds.get(cmds.size() - 1));
    }

    @Test
    public void withTheExpansionFileTheGameStarts() throws Exception {
        // Debug mode is switched on before launch here, so it is already on while the plugins are
        // created at startup.
        AnalyticsManager.sharedInstance().setDebugMode(true);
        AppActivity activity = launch(true);

        // No service was started and there is no status view, so the download screen was skipped.
        assertNull(shadowOf(app).peekNextStartedService());
        assertNull(activity.findViewById(R.id.statusText));
        for (String plugin : new String[] {"AnalyticsAdjust", "AnalyticsAdwords", "AnalyticsAmazon",
                "AnalyticsAppsflyer", "AnalyticsFireBase", "AnalyticsGoogle"}) {
            assertTrue(plugin, logged("TGTS", "[AnalyticsManager] created " + plugin));
        }
        assertTrue(logged("sparta", "Creating BillingClient."));
    }

    @Test
    public void withoutTheExpansionFileTheDownloadScreenShowsTheRefusedLicence() throws Exception {
        AppActivity activity = launch(false);

        // Without the file, the activity starts the downloader service, which startApp then
        // creates and binds. The status shows the unlicensed failure, the dashboard stays hidden
        // and no billing client is created.
        assertEquals(new ComponentName(app, SampleDownloaderService.class),
                shadowOf(app).getNextStartedService().getComponent());
        assertEquals(app.getString(com.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
                text(activity, R.id.statusText));
        assertEquals(View.GONE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
        assertFalse(logged("sparta", "Creating BillingClient."));
    }

    @Test
    public void downloadScreenShowsStateAndProgress() throws Exception {
        AppActivity activity = launch(false);

        activity.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        assertEquals(app.getString(com.android.vending.expansion.downloader.R.string.state_downloading),
                text(activity, R.id.statusText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals("Pause", text(activity, R.id.pauseButton));

        // The arguments are 600,000,000 bytes in total, 150,000,000 done, 309,000 ms left and 1.5
        // KB/s. That gives 25%, and 309 s, which is 5 min 9 s, is shown as "05:09".
        activity.onDownloadProgress(new DownloadProgressInfo(600000000L, 150000000L, 309000L, 1.5f));
        assertEquals("25%", text(activity, R.id.progressAsPercentage));
        assertEquals(Helpers.getDownloadProgressString(150000000L, 600000000L), text(activity, R.id.progressAsFraction));
        assertEquals(Helpers.getSpeedString(1.5f) + " KB/s", text(activity, R.id.progressAverageSpeed));
        assertEquals("Time remaining: 05:09", text(activity, R.id.progressTimeRemaining));
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        // The bar holds byte counts shifted right by 8 (divided by 256): 600000000 >> 8 = 2343750
        // for the maximum and 150000000 >> 8 = 585937 for the progress.
        assertEquals(600000000 >> 8, bar.getMax());
        assertEquals(150000000 >> 8, bar.getProgress());
    }

    @Test
    public void pauseButtonFlipsAndCellularPermissionIsAsked() throws Exception {
        AppActivity activity = launch(false);
        activity.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);

        Button pause = activity.findViewById(R.id.pauseButton);
        pause.performClick();
        // The label flips at once on click. The paused status only appears after idle(), once the
        // posted state change has run.
        assertEquals("Resume", pause.getText().toString());
        idle();
        assertEquals(app.getString(com.android.vending.expansion.downloader.R.string.state_paused_by_request),
                text(activity, R.id.statusText));
        pause.performClick();
        assertEquals("Pause", pause.getText().toString());

        // Asking for cellular permission swaps the dashboard for the approval message. Clicking
        // the resume-over-cellular button hides the message, and after idle() the service logs the
        // new download flags.
        activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        View cellMessage = activity.findViewById(R.id.approveCellular);
        assertEquals(View.VISIBLE, cellMessage.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
        activity.findViewById(R.id.resumeOverCellular).performClick();
        assertEquals(View.GONE, cellMessage.getVisibility());
        idle();
        assertTrue(logged("DownloaderService", "Download flags set to 1"));
    }

    @Test
    public void completedDownloadThatIsNoZipFailsValidation() throws Exception {
        AppActivity activity = launch(false);
        // The file is written after launch, so the download screen is still shown, and its one
        // byte is not a valid zip for the validation that the completed state starts.
        writeExpansionFile(new byte[] {1});

        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        String failed = app.getString(R.string.text_validation_failed);
        // The result appears asynchronously, so the loop sleeps and idles up to 500 times, 10 ms
        // each, giving about 5 seconds. The assertion below then reports the text if the status
        // never changed.
        for (int i = 0; i < 500 && !failed.equals(text(activity, R.id.statusText)); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(failed, text(activity, R.id.statusText));
        Button button = activity.findViewById(R.id.pauseButton);
        // After the failure the pause button becomes Cancel, and clicking it finishes the
        // activity.
        assertEquals(app.getString(android.R.string.cancel), button.getText().toString());
        button.performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Price 499 is logged as 4.99 in the Firebase purchase, and the AdWords line shows 9.98, which
     * is 4.99 times the count of 2. The order id comes from the orderId field of the JSON string
     * in "Receipt".
     */
    private static JSONObject paysuc(String receipt) throws Exception {
        return new JSONObject().put("cmd", "paysuc").put("count", 2).put("productID", "gem_pack")
                .put("serverId", "1").put("productName", "Gems").put("roleName", "Leo").put("roleId", "r1")
                .put("diamondCount", 100).put("Receipt", receipt).put("Price", 499)
                .put("GooglePayPurchaseToken", "tok");
    }

    @Test
    public void paysucTracksThePurchaseOnlyWithAnOrderId() throws Exception {
        AppActivity activity = launch(true);
        // Unlike the startup test, debug mode is switched on only after launch, just before the
        // commands.
        AnalyticsManager.sharedInstance().setDebugMode(true);

        activity.DealCmd(paysuc("{\"orderId\":\"GPA.1\"}"));
        assertTrue(logged("sparta", "FireBaseAnalytics pay"));
        assertTrue(logged("TGTS", "[AnalyticsFireBase] trackPurchase(gem_pack,Gems,4.99,2,GPA.1)"));
        assertTrue(logged("AdWordsConversion", "In-app purchase gem_pack price=9.980000"));

        // Logs are cleared so that the checks below see only the second command. A receipt without
        // orderId still logs the Firebase pay line but tracks no purchase.
        ShadowLog.clear();
        activity.DealCmd(paysuc("{}"));
        assertTrue(logged("sparta", "FireBaseAnalytics pay"));
        assertFalse(logged("TGTS", "trackPurchase("));
    }

    @Test
    public void receiptRefreshConsumesOnTheFifthCallAndValidationAtOnce() throws Exception {
        AppActivity activity = launch(true);
        // The command names "repeiptRefresh" and "repeiptValidated" are the strings DealCmd
        // matches, so they must stay spelled as here.
        JSONObject refresh = new JSONObject().put("cmd", "repeiptRefresh").put("TransactionID", "T1")
                .put("GooglePayPurchaseToken", "tok").put("roleId", "r1").put("productID", "gem_pack");
        String connecting = "Billing service disconnected.";

        int before = countLogs("BillingClient", connecting);
        // Four refresh commands add no "Billing service disconnected." entry. The fifth adds
        // exactly one, and a single validated command adds another at once.
        for (int i = 0; i < 4; i++) {
            activity.DealCmd(refresh);
        }
        idle();
        assertEquals(before, countLogs("BillingClient", connecting));
        activity.DealCmd(refresh);
        idle();
        assertEquals(before + 1, countLogs("BillingClient", connecting));

        // Copied through toString before put, because put changes the object in place and would
        // otherwise turn refresh itself into the validated command.
        activity.DealCmd(new JSONObject(refresh.toString()).put("cmd", "repeiptValidated"));
        idle();
        assertEquals(before + 2, countLogs("BillingClient", connecting));
    }

    @Test
    public void loginTimeIsLoggedToFirebase() throws Exception {
        AppActivity activity = launch(true);
        activity.DealCmd(new JSONObject().put("cmd", "loginTime").put("loginTime", 42));
        assertTrue(logged("sparta", "FireBaseAnalytics loginTime: 42"));
    }

    @Test
    public void storeCommandsDoNothingWithoutThePlayStore() throws Exception {
        AppActivity activity = launch(true);
        // Baseline of commands already sent during launch. After pay, querySku and popReceipt, the
        // count must be unchanged and no dialog may have been shown.
        int sent = NativeGame.getReceivedCmds().size();

        activity.DealCmd(new JSONObject().put("cmd", "pay").put("count", 1).put("callBackInfo", "o1")
                .put("productID", "gem_pack").put("roleId", "r1").put("accountId", "a1"));
        activity.DealCmd(new JSONObject().put("cmd", "querySku").put("id1", "gem_pack"));
        activity.DealCmd(new JSONObject().put("cmd", "popReceipt"));
        idle();
        assertEquals(sent, NativeGame.getReceivedCmds().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Purchase purchase(int state) throws Exception {
        String json = new JSONObject().put("orderId", "GPA.2").put("packageName", "com.minelor.callofsparta")
                .put("productId", "gem_pack").put("purchaseTime", 1).put("purchaseState", state)
                .put("purchaseToken", "tok2").put("obfuscatedAccountId", "a1").put("obfuscatedProfileId", "r1")
                .toString();
        return new Purchase(json, "sig");
    }

    @Test
    public void purchasesUpdatedSendsReceiptsAndWarnsOnError() throws Exception {
        AppActivity activity = launch(true);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        Purchase purchase = purchase(0);
        // A purchased item is forwarded to the native game as a "googlepay" command that carries
        // the raw JSON, the signature and the token.
        activity.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        JSONObject receipt = lastCmdToNative();
        assertEquals("googlepay", receipt.getString("cmd"));
        assertEquals("gem_pack", receipt.getString("productID"));
        assertEquals(purchase.getOriginalJson(), receipt.getString("OriginalJson"));
        assertEquals("sig", receipt.getString("Signature"));
        assertEquals("tok2", receipt.getString("GooglePayPurchaseToken"));
        assertEquals("", receipt.getString("id"));

        int sent = NativeGame.getReceivedCmds().size();
        // The pending purchase (state 4) sends nothing.
        activity.onPurchasesUpdated(ok, Collections.singletonList(purchase(4)));
        assertEquals(sent, NativeGame.getReceivedCmds().size());

        // An error result with a null list shows an alert after idle(), asking the user to open
        // Google Play.
        activity.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ERROR).build(), null);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Please open your GooglePlay first", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void pushTokenReachesThePlugins() throws Exception {
        launch(true);
        // The service is built directly after launch, and a new token is passed on to the plugins,
        // which log it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("push-token");
        assertTrue(logged("TGTS", "setPushToken: "));
    }

    @Test
    public void pushMessageIsPostedOnlyWhileTheGameIsInTheBackground() throws Exception {
        // No activity is launched here. Whether the game counts as in the background comes only
        // from the process importance and the task list faked below.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String message = Base64.encodeToString("Come back, Spartan".getBytes(), Base64.DEFAULT);
        RemoteMessage remoteMessage = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", message).build();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 5.0 the running tasks are only the app's own, even while another app is on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, AppActivity.class);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));

        // The same process object is changed later to cached, without calling setProcesses again.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        service.onMessageReceived(remoteMessage);
        assertEquals(0, shadowOf(notifications).size());

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // A message without a "message" data entry posts nothing, even in the background.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").build());
        assertEquals(0, shadowOf(notifications).size());
        service.onMessageReceived(remoteMessage);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification text is the Base64 "message" payload decoded, and it is posted on
        // channel "Spartan", which is created on demand.
        assertEquals("Come back, Spartan", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Spartan", notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel("Spartan"));
    }

    @Test
    public void activityResultsReachThePlugins() throws Exception {
        AppActivity activity = launch(true);
        Intent request = new Intent("com.example.PICK");
        // A result for request code 7 is handed on by the activity to its plugins. One of them
        // logs that it does not handle results, which shows the forwarding took place.
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(logged("AnalyticsGoogle", "does not implement onActivityResult"));
    }
}
