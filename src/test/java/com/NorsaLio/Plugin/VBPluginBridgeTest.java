/*
 * Runs VBPluginBridge as a Robolectric activity started from the app's own launch intent, and
 * checks each method the game calls. These cover the build flags taken from application meta-data,
 * the registration id from the launch link and later links, device and network info, the
 * advertising id, the install and restart intents, and the PartyTrack calls. Meta-data is written
 * before each start so that the new activity sees it.
 */
package com.NorsaLio.Plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VBPluginBridgeTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // mIsTH is static, so a value set in one test would otherwise carry into the next.
        VBPluginBridge.mIsTH = false;
    }

    /**
     * Each call builds a new Intent, so setData in one test does not change the intent another
     * test gets.
     */
    private Intent launchIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Writes into the package info Robolectric keeps, so later meta-data reads for this package
     * see the value; the package's metaData bundle must already exist, or this throws.
     */
    private void putMetaData(String key, String value) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
            .applicationInfo.metaData.putString(key, value);
    }

    /**
     * setup() takes the activity through create, start and resume, so onCreate has run before the
     * bridge is returned.
     */
    private VBPluginBridge start(Intent intent) {
        return Robolectric.buildActivity(VBPluginBridge.class, intent).setup().get();
    }

    /**
     * Messages come back in the order they were logged, which the PartyTrack tests rely on when
     * they read index 0 and index 1.
     */
    private List<String> partyTrackLogs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PartyTrack")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void launcherStartsTheBridgeAsAPubBuild() {
        Intent launch = launchIntent();
        assertEquals(VBPluginBridge.class.getName(), launch.getComponent().getClassName());

        // With no Publish meta-data set, the bridge still counts as a pub build.
        assertTrue(start(launch).IsPubService());
    }

    @Test
    public void qaAndUnknownBuildsAreNotPub() {
        putMetaData("Publish", "qa");
        assertFalse(start(launchIntent()).IsPubService());

        // Any Publish value other than the pub one counts as not pub, not only qa.
        putMetaData("Publish", "beta");
        assertFalse(start(launchIntent()).IsPubService());
    }

    @Test
    public void countryCodeIsTheBuildsCountry() {
        putMetaData("Country", "TH");
        assertEquals("TH", start(launchIntent()).GetCountryCode());
    }

    @Test
    public void registrationIdComesFromTheLaunchLinkAndLaterLinks() {
        Intent launch = launchIntent().setData(Uri.parse("dragonrajam://start?gameRegId=first"));
        ActivityController<VBPluginBridge> controller = Robolectric.buildActivity(VBPluginBridge.class, launch).setup();
        assertEquals("first", controller.get().GetGFGameRegId());

        // newIntent delivers a later link to the same activity, and the id is replaced by the new
        // query value.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dragonrajam://start?gameRegId=second")));
        assertEquals("second", controller.get().GetGFGameRegId());
    }

    @Test
    public void linkWithoutRegistrationIdClearsItAndNoLinkKeepsIt() {
        ActivityController<VBPluginBridge> controller = Robolectric.buildActivity(VBPluginBridge.class,
            launchIntent().setData(Uri.parse("dragonrajam://start?gameRegId=first"))).setup();

        // An intent with no data leaves the earlier id in place.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("first", controller.get().GetGFGameRegId());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dragonrajam://start?other=1")));
        // A link that lacks gameRegId sets the id to null rather than keeping "first".
        assertNull(controller.get().GetGFGameRegId());
    }

    @Test
    public void installApkOpensTheFileWithThePackageInstaller() throws InterruptedException {
        VBPluginBridge bridge = start(launchIntent());

        Thread game = new Thread(() -> bridge.InstallAPK("/sdcard/Download", "update.apk"));
        game.start();
        game.join();
        shadowOf(bridge.getMainLooper()).idle();

        Intent install = shadowOf(bridge).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file:///sdcard/Download/update.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void advertisingIdIsLookedUpOffTheUiThreadOnly() throws InterruptedException {
        VBPluginBridge bridge = start(launchIntent());

        // On the main thread the stub client throws, and the bridge answers with an empty string.
        assertEquals("", bridge.GetAdvertID());

        String[] id = new String[1];
        Thread game = new Thread(() -> id[0] = bridge.GetAdvertID());
        game.start();
        game.join();
        assertTrue(id[0], id[0].length() > 10);
        // This later main-thread call returns the id found off the main thread, so the bridge
        // keeps that id instead of asking again.
        assertEquals(id[0], bridge.GetAdvertID());
    }

    @Test
    public void appRestartSetsTheLaunchAlarmAndExitsWithStatusTwo() {
        VBPluginBridge bridge = start(launchIntent());
        // The value -1 is left only if exit is never asked for.
        int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is empty, so every other permission, including setting the old manager
        // back, is allowed; checkExit records the status and throws, so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        // before and after bracket the call, so the trigger must be 333 ms past some instant
        // between them: before=1000 and after=1005 allow 1333 to 1338.
        long before = System.currentTimeMillis();
        try {
            bridge.AppRestart();
            fail("AppRestart returned");
        } catch (SecurityException expected) {
        } finally {
            // The manager is restored in finally, so later tests run without it even if the
            // assertions fail.
            System.setSecurityManager(previous);
        }
        long after = System.currentTimeMillis();

        assertEquals(2, status[0]);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 333 && alarm.getTriggerAtMs() <= after + 333);
        // The alarm's pending intent relaunches the app's launcher component.
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(launchIntent().getComponent(), relaunch.getComponent());
    }

    @Test
    public void deviceInfoIsTheBuildsProductAndBoard() {
        ShadowBuild.setProduct("dragon_product");
        ShadowBuild.setBoard("dragon_board");
        VBPluginBridge bridge = start(launchIntent());

        assertEquals("dragon_product", bridge.GetProduct());
        assertEquals("dragon_board", bridge.GetBoard());
    }

    @Test
    public void wifiIsConnectedOnlyWhenTheActiveNetworkIsWifi() {
        VBPluginBridge bridge = start(launchIntent());
        ConnectivityManager connectivity = (ConnectivityManager) bridge.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The arguments are the detailed state, the network type, the subtype, whether the network
        // is available and the state; only the type differs between the two cases.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(bridge.IsWifiConnect());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(bridge.IsWifiConnect());

        // With no active network, the result is false rather than an exception.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(bridge.IsWifiConnect());
    }

    @Test
    public void thBuildStartsPartyTrackAndSendsEvents() {
        putMetaData("Country", "TH");
        VBPluginBridge bridge = start(launchIntent());
        // A TH country makes the bridge start PartyTrack during setup, so the "start" line is
        // logged first.
        assertTrue(partyTrackLogs().get(0).startsWith("start"));

        bridge.PartyTrackEvent(7);
        // The event is the second line, after the start line.
        assertEquals("event 7", partyTrackLogs().get(1));
    }

    @Test
    public void otherBuildsSendNoPartyTrackEvent() {
        VBPluginBridge bridge = start(launchIntent());

        bridge.PartyTrackEvent(7);
        // mIsTH is false from setUp and the country is not TH, so neither start nor the event is
        // logged.
        assertTrue(partyTrackLogs().isEmpty());
    }
}
