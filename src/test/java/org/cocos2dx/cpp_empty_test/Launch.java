/*
 * Runs the app under Robolectric as a one-off JUnit test driven by system properties, rather than
 * as a check. It can copy a given file into place as the main expansion file, starts the app with
 * startApp, and replays a file of JSON commands through DealCmd. It then prints the visible screen
 * texts, all log entries, the posted notifications and every command sent to the native game.
 * AppActivityTest also uses startApp, so both start the app the same way.
 */
package org.cocos2dx.cpp_empty_test;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.minelor.callofsparta.SampleDownloaderService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.cocos2dx.lib.NativeGame;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app with Robolectric as its Android host (not part of the plain test run):
 * mvn -q test -Dtest=Launch [-Dexpansion=FILE] [-Dcommands=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("storage");
        // Android grants these normal permissions at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK);
        // Copied over the main expansion path for version 1 before startApp, because the activity
        // decides at create whether to download.
        String expansion = System.getProperty("expansion");
        if (expansion != null) {
            File target = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 1)));
            target.getParentFile().mkdirs();
            Files.copy(new File(expansion).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        ActivityController<AppActivity> controller = startApp(app);

        String commands = System.getProperty("commands");
        if (commands != null) {
            // One JSON object per line, with blank lines skipped. The looper idles after each
            // command, so posted work finishes before the next one.
            for (String line : Files.readAllLines(new File(commands).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    controller.get().DealCmd(new JSONObject(line));
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }

        System.out.println("== Screen");
        // Walks the decor view tree, skipping hidden views and everything under them.
        printTexts(controller.get().getWindow().getDecorView());
        System.out.println("== Log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        System.out.println("== Notifications");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("== Sent to the native game");
        for (String cmd : NativeGame.getReceivedCmds()) {
            System.out.println(cmd);
        }
    }

    /**
     * Builds and resumes AppActivity; a download service it started is created and bound, as
     * Android would.
     */
    static ActivityController<AppActivity> startApp(Application app) {
        // Only create() runs before the service check. The downloader the activity started is then
        // created, started and registered for binding before start and resume, so a bind made in
        // those steps gets this service's binder.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        Intent service = shadowOf(app).peekNextStartedService();
        if (service != null) {
            SampleDownloaderService downloader = Robolectric.buildService(SampleDownloaderService.class, service)
                    .create().startCommand(0, 1).get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, SampleDownloaderService.class), downloader.onBind(service));
        }
        controller.start().resume().visible();
        // Runs the tasks posted during startup, so the returned activity has already applied them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels are printed too. Any other view that is not a
        // group prints only its class name.
        if (view instanceof TextView) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        } else {
            System.out.println("[" + view.getClass().getSimpleName() + "]");
        }
    }
}
