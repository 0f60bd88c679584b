/*
 * Starts VBPluginBridge through Robolectric from the launch intent, with its data set to the link
 * in the uri system property. It then calls the bridge's methods from a separate thread and prints
 * each value, the PartyTrack log lines and the install intent the bridge started. The main looper
 * is idled after that thread ends, so anything the calls posted to it has run before the started
 * activity is read.
 */
package com.NorsaLio.Plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

/**
 * Plays the game's part: Android (here Robolectric) starts VBPluginBridge from a launch link, then the
 * game's own thread calls the bridge's methods by name, as the Unity scripts do, and prints each result.
 * Run with: mvn -q test -Dtest=VBPluginBridgeExample -Duri=... -Ddir=... -Dfile=...
 */
@RunWith(RobolectricTestRunner.class)
public class VBPluginBridgeExample {

    @Test
    public void runAsTheGame() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The uri property must be set: a missing one gives null here, and Uri.parse does not take
        // null.
        launch.setData(Uri.parse(System.getProperty("uri")));
        VBPluginBridge bridge = Robolectric.buildActivity(VBPluginBridge.class, launch).setup().get();

        // The calls run off the main thread because the advertising id lookup refuses the main
        // thread.
        Thread game = new Thread(() -> {
            System.out.println("GetGFGameRegId: " + bridge.GetGFGameRegId());
            System.out.println("IsPubService: " + bridge.IsPubService());
            System.out.println("GetCountryCode: " + bridge.GetCountryCode());
            System.out.println("GetProduct: " + bridge.GetProduct());
            System.out.println("GetBoard: " + bridge.GetBoard());
            System.out.println("IsWifiConnect: " + bridge.IsWifiConnect());
            System.out.println("GetAdvertID: " + bridge.GetAdvertID());
            bridge.PartyTrackEvent(1);
            bridge.InstallAPK(System.getProperty("dir"), System.getProperty("file"));
        });
        game.start();
        // Joining first means every call has been made before the looper is idled.
        game.join();
        shadowOf(bridge.getMainLooper()).idle();

        System.out.println("PartyTrack logged: "
            + ShadowLog.getLogsForTag("PartyTrack").stream().map(item -> item.msg).collect(Collectors.toList()));
        // InstallAPK must have started an activity, or getNextStartedActivity gives null and toUri
        // throws.
        System.out.println("InstallAPK started: " + shadowOf(bridge).getNextStartedActivity().toUri(0));
    }
}
