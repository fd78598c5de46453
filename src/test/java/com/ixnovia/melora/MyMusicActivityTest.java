/*
 * Checks MyMusicActivity, its widget and its tile through Robolectric and EngineProvider. Each
 * test launches the activity with an intent, then plays the Dart side by calling deliver on a
 * channel. It reads the outcome from Robolectric shadows of the widget, notification, package and
 * power managers, or from the calls the app sent on the actions channel. MyMusicActivity.equalizer
 * is static, so it is shared by everything in the process rather than by one launch.
 */
package com.ixnovia.melora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.flutter.plugin.common.MethodCall;

import embedding.EngineProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MyMusicActivityTest {
    /**
     * No handler is set on this channel in these tests; it is where the app's outgoing calls are
     * read.
     */
    private static final String ACTIONS = "com.ixnovia.melora/actions";
    private static final String PLAYER = "com.ixnovia.melora/player";

    private ActivityController<MyMusicActivity> controller;
    private MyMusicActivity activity;
    private EngineProvider engine;

    @Before
    public void start() {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Each launch builds a new activity, and engines are keyed by activity, so the fields then
     * point at a fresh engine with nothing sent.
     */
    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(MyMusicActivity.class, intent).setup();
        activity = controller.get();
        engine = EngineProvider.get(activity);
    }

    /**
     * getOrDefault gives an empty list when nothing was sent yet, so emptiness checks need no null
     * test.
     */
    private List<MethodCall> sentToDart() {
        return engine.sent.getOrDefault(ACTIONS, List.of());
    }

    /**
     * Reads alternating key and value arguments: args("a", 1) gives {a=1}. An odd count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void launcherStartRegistersTheThreeChannelsAndSendsNothing() {
        // handlers is a LinkedHashMap, so this also pins the order in which the channels were
        // registered.
        assertEquals(
            Arrays.asList("com.ixnovia.melora/equalizer", PLAYER, "com.ixnovia.melora/icon"),
            Arrays.asList(engine.handlers.keySet().toArray()));
        assertTrue(sentToDart().isEmpty());
    }

    @Test
    public void mediaActionIsSentAtCreateAndOnNewIntentThenRemoved() {
        // This is the same extra that ActionNotifications.actionIntent puts on its intents.
        Intent intent = new Intent().putExtra("mymusic_action", "next");
        launch(intent);
        assertEquals("mediaAction", sentToDart().get(0).method);
        assertEquals("next", sentToDart().get(0).arguments);
        // The extra is removed after sending, so the same intent read again later does not repeat
        // the action.
        assertFalse(activity.getIntent().hasExtra("mymusic_action"));

        // newIntent reaches onNewIntent of the running activity, and its action goes out as the
        // second call.
        controller.newIntent(new Intent().putExtra("mymusic_action", "toggle"));
        assertEquals("toggle", sentToDart().get(1).arguments);
        assertFalse(activity.getIntent().hasExtra("mymusic_action"));
    }

    @Test
    public void sharedTextAndViewedLinksAreSentAsShareLinkButBlankTextIsNot() {
        // Shared text goes out once as shareLink, unchanged.
        launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://x.y/a"));
        assertEquals("shareLink", sentToDart().get(0).method);
        assertEquals("https://x.y/a", sentToDart().get(0).arguments);

        // Whitespace-only text and missing text both send nothing.
        launch(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "  "));
        assertTrue(sentToDart().isEmpty());
        launch(new Intent(Intent.ACTION_SEND));
        assertTrue(sentToDart().isEmpty());

        // ACTION_VIEW sends the string of its data URI as the link.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.y/b")));
        assertEquals("shareLink", sentToDart().get(0).method);
        assertEquals("https://x.y/b", sentToDart().get(0).arguments);
    }

    @Test
    public void tileClickStartsTheActivityWithToggle() {
        // Clicking the tile is expected to start MyMusicActivity carrying toggle, the same action
        // as the widget's middle button.
        MyMusicTileService tile = Robolectric.setupService(MyMusicTileService.class);
        tile.onClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MyMusicActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("toggle", started.getStringExtra("mymusic_action"));
    }

    @Test
    public void widgetShowsWhatUpdateWidgetStoresAndDefaultsAfterClearWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        // createWidget binds a widget of this provider with the given layout id and returns the
        // new widget's id.
        int id = widgets.createWidget(MyMusicWidgetProvider.class, 0x7f0c0022);

        // percent arrives as a string. 150 is expected to show as 100 and, further down, -5 as 0,
        // so the bar is held to 0..100.
        engine.deliver(PLAYER, "updateWidget", args("title", "Song", "artist", "Band", "progress", "1:02", "percent", "150", "glass", false));
        View view = widgets.getViewFor(id);
        assertEquals("Song", ((TextView) view.findViewById(0x7f0900f4)).getText().toString());
        assertEquals("Band", ((TextView) view.findViewById(0x7f0900ed)).getText().toString());
        assertEquals("1:02", ((TextView) view.findViewById(0x7f0900f1)).getText().toString());
        assertEquals(100, ((ProgressBar) view.findViewById(0x7f0900f3)).getProgress());
        // glass picks that view's background drawable: false gives one resource and true the
        // other.
        assertEquals(0x7f080097, shadowOf(view.findViewById(0x7f0900f2).getBackground()).getCreatedFromResId());

        engine.deliver(PLAYER, "updateWidget", args("percent", "-5", "glass", true));
        view = widgets.getViewFor(id);
        assertEquals(0, ((ProgressBar) view.findViewById(0x7f0900f3)).getProgress());
        assertEquals(0x7f080098, shadowOf(view.findViewById(0x7f0900f2).getBackground()).getCreatedFromResId());

        // clearWidget falls back to the app name as the title and an empty artist.
        engine.deliver(PLAYER, "clearWidget", null);
        view = widgets.getViewFor(id);
        assertEquals("Melora", ((TextView) view.findViewById(0x7f0900f4)).getText().toString());
        assertEquals("", ((TextView) view.findViewById(0x7f0900ed)).getText().toString());

        // Each button's click is expected to start MyMusicActivity with its action, in this order.
        int[] buttons = {0x7f0900f0, 0x7f0900ef, 0x7f0900ee};
        String[] actions = {"previous", "toggle", "next"};
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(actions[i], started.getStringExtra("mymusic_action"));
        }
        PendingIntent previous = MyMusicWidgetProvider.createActionIntent(id, activity, "previous");
        PendingIntent next = MyMusicWidgetProvider.createActionIntent(id, activity, "next");
        // Request codes must differ per action within one widget. PendingIntent matching ignores
        // extras, so equal codes would merge the buttons into one intent carrying the last action.
        assertNotEquals(shadowOf(previous).getRequestCode(), shadowOf(next).getRequestCode());
    }

    @Test
    public void equalizerBandsGetTheAverageOfTheirGainsClampedAndClearReleases() {
        // Gains are read in pairs, one pair per band, averaged and scaled by 100 into mB. (1+3)/2
        // and (2+2)/2 each give 200; 99 gives 9900, clamped to 1500; -99 is clamped to -1500.
        // (0.5+0)/2 = 0.25 gives 25, so the non-number "x" adds nothing.
        List<Object> call = Arrays.asList(7, Arrays.asList(1.0, 3.0, 2.0, 2.0, 99.0, 99.0, -99.0, -99.0, 0.5, "x"));
        engine.deliver("com.ixnovia.melora/equalizer", "setEqualizer", call);
        Equalizer eq = MyMusicActivity.equalizer;
        // The device's band level range, in mB.
        eq.setParameter(new int[] {Equalizer.PARAM_LEVEL_RANGE}, new short[] {-1500, 1500});
        // A second setEqualizer must reuse the existing Equalizer and clamp against the range just
        // set.
        engine.deliver("com.ixnovia.melora/equalizer", "setEqualizer", call);
        assertSame(eq, MyMusicActivity.equalizer);
        assertTrue(eq.getEnabled());
        short[] levels = new short[5];
        for (short band = 0; band < 5; band++) {
            levels[band] = eq.getBandLevel(band);
        }
        assertArrayEquals(new short[] {200, 200, 1500, -1500, 25}, levels);

        // clearEqualizer releases the effect and nulls the static; a released AudioEffect throws
        // IllegalStateException on use.
        engine.deliver("com.ixnovia.melora/equalizer", "clearEqualizer", null);
        assertNull(MyMusicActivity.equalizer);
        assertThrows(IllegalStateException.class, eq::getEnabled);
    }

    @Test
    public void wakeLockIsHeldThenReleased() {
        // getLatestWakeLock returns the last wake lock created, so enabling is expected to create
        // and acquire one, and disabling to release that same lock.
        engine.deliver(PLAYER, "setWakeLock", args("enabled", true));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        engine.deliver(PLAYER, "setWakeLock", args("enabled", false));
        assertFalse(lock.isHeld());
    }

    @Test
    public void batteryLevelIsThePercentOfTheStickyIntentElse100() {
        // With no sticky ACTION_BATTERY_CHANGED yet the answer is 100; once one is sent, level ×
        // 100 / scale = 45 × 100 / 50 = 90.
        assertEquals(100, engine.deliver(PLAYER, "batteryLevel", null));
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        assertEquals(90, engine.deliver(PLAYER, "batteryLevel", null));
    }

    @Test
    public void actionAndLyricsNotifications() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // showActions posts notification 42 on the actions channel, marked ongoing, with Like and
        // Save as its first two actions.
        engine.deliver(PLAYER, "showActions", args("title", "Song", "artist", "Band", "liked", true));
        Notification actions = shadowOf(manager).getNotification(42);
        assertEquals("com.ixnovia.melora.channel.actions", actions.getChannelId());
        assertTrue((actions.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Like", actions.actions[0].title);
        assertEquals("Save", actions.actions[1].title);

        // Blank lyrics post nothing, and real text goes out as notification 43 with the text as
        // its body. Hiding the actions removes only 42 and leaves 43 in place.
        engine.deliver(PLAYER, "showLyrics", args("text", " "));
        assertNull(shadowOf(manager).getNotification(43));
        engine.deliver(PLAYER, "showLyrics", args("text", "la la"));
        assertEquals("la la", shadowOf(manager).getNotification(43).extras.getString(Notification.EXTRA_TEXT));

        engine.deliver(PLAYER, "hideActions", null);
        assertNull(shadowOf(manager).getNotification(42));
        assertNotNull(shadowOf(manager).getNotification(43));
    }

    @Test
    public void setIconEnablesOneAliasAndFallsBackToClassic() {
        PackageManager pm = activity.getPackageManager();
        ComponentName classic = new ComponentName(activity, "com.ixnovia.melora.ClassicIconAlias");
        ComponentName neon = new ComponentName(activity, "com.ixnovia.melora.NeonIconAlias");
        // setIcon answers true, enables the chosen launcher alias and disables the other; an
        // unknown name falls back to the classic alias.
        assertEquals(true, engine.deliver("com.ixnovia.melora/icon", "setIcon", "neon"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(neon));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(classic));

        engine.deliver("com.ixnovia.melora/icon", "setIcon", "sparkly");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(classic));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(neon));
    }

    @Test
    public void unknownMethodsAreNotImplementedOnEveryChannel() {
        // Every registered handler must answer notImplemented for a method it does not know, which
        // deliver turns into NOT_IMPLEMENTED.
        for (String channel : engine.handlers.keySet()) {
            assertSame(EngineProvider.NOT_IMPLEMENTED, engine.deliver(channel, "nope", null));
        }
    }
}
