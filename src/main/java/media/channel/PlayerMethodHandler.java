/*
 * Bridges Flutter method-channel calls to native Android features. Each instance is built with a
 * `kind`, and `onMethodCall` uses it to pick one of three dispatchers: equalizer control, player
 * utilities (wake lock, battery, home-screen widget, notifications), or launcher-icon switching.
 * The equalizer and the wake lock live in static fields on `MyMusicActivity`, so every handler
 * instance shares them and a later call sees what an earlier one created. Every branch answers the
 * `Result` exactly once, and most native failures are swallowed so that Dart still gets a reply.
 */
package media.channel;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.audiofx.Equalizer;
import android.os.PowerManager;

import io.flutter.plugin.common.MethodCall;

import com.ixnovia.melora.MyMusicActivity;
import com.ixnovia.melora.MyMusicWidgetProvider;

import io.flutter.plugin.common.MethodChannel.Result;

import io.flutter.plugin.common.MethodChannel.MethodCallHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import notifications.ActionNotifications;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Action;
import androidx.core.app.NotificationCompat.BigTextStyle;
import androidx.core.app.NotificationCompat.Builder;
import androidx.core.app.NotificationManagerCompat;

public final class PlayerMethodHandler implements MethodCallHandler {

	// ======================= Alt Yapı (native eşleme) =======================

	/** Uygulama ikonunu değiştir: seçilen activity-alias'ı açar, diğerlerini kapatır. */
	private void handleSetIcon(
		MyMusicActivity activity,
		MethodCall call,
		Result result
	) {
		Intrinsics.checkNotNullParameter(activity, "this$0");
		Intrinsics.checkNotNullParameter(call, "call");
		// Only `setIcon` is handled here; any other method name gets `notImplemented`.
		if (Intrinsics.areEqual(call.method, "setIcon")) {
			Pair[] aliases = new Pair[]{
				new Pair("classic", ".ClassicIconAlias"),
				new Pair("glass", ".GlassIconAlias"),
				new Pair("neon", ".NeonIconAlias"),
			};
			LinkedHashMap<String, String> aliasMap = new LinkedHashMap<>(MapsKt.mapCapacity(3));
			MapsKt.putAll(aliasMap, aliases);
			Object rawArgs = call.arguments;
			String icon = (rawArgs instanceof String) ? (String) rawArgs : null;
			// A non-string argument makes `icon` null, and an unknown name misses the map too, so
			// both fall back to the classic alias; e.g. "glass" maps to ".GlassIconAlias", while
			// "retro" or 5 map to ".ClassicIconAlias".
			String key = aliasMap.get(icon);
			if (key == null) {
				key = aliasMap.get("classic");
			}
			boolean res = false;
			if(key != null) {
				try {
					// switch enabled/disabled
					PackageManager packageManager = activity.getPackageManager();
					// Walks all three aliases so that exactly the chosen one ends up enabled and
					// the other two disabled, which leaves a single launcher entry.
					// `DONT_KILL_APP` keeps the running process alive while the components change
					// state.
					for (String comp : aliasMap.values()) {
						int state = Intrinsics.areEqual(comp, key)
							? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
							: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
						packageManager.setComponentEnabledSetting(
							new ComponentName(activity, activity.getPackageName() + comp),
							state,
							PackageManager.DONT_KILL_APP
						);
					}
					// Reached only when every `setComponentEnabledSetting` call succeeded; any
					// throw leaves `res` false, and Dart receives that false instead of an error.
					res = true;
				}catch (Throwable e){}
			}
			result.success(res);
		} else {
			result.notImplemented();
		}
	}

	public void handleEqualizer(
		MyMusicActivity activity,
		MethodCall methodCall,
		Result methodResult
	) {
		Intrinsics.checkNotNullParameter(activity, "this$0");
		Intrinsics.checkNotNullParameter(methodCall, "call");

		String methodName = methodCall.method;
		if (Intrinsics.areEqual(methodName, "setEqualizer")) {
			// --- Güvenli arg çıkarımı ---
			Object rawArgs = methodCall.arguments;
			List<Object> argsList = (rawArgs instanceof List) ? (List<Object>) rawArgs : null;

			Integer sessionId = null;
			// The `size() - 1` comparison is an index-in-range check, so an empty or non-list
			// argument leaves `sessionId` null and the equalizer is never touched.
			Object sidObj = (argsList != null && 0 <= argsList.size() - 1) ? argsList.get(0) : null;
			Number sidNum = (sidObj instanceof Number) ? (Number) sidObj : null;
			if (sidNum != null) sessionId = sidNum.intValue();

			List<Double> gains = CollectionsKt.emptyList();
			Object gainsObj = (argsList != null && 1 <= argsList.size() - 1) ? argsList.get(1) : null;
			Iterable<Object> gsRaw = (gainsObj instanceof List) ? (List<Object>) gainsObj : null;
			if (gsRaw != null) {
				List<Double> tmp = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(gsRaw, 10));
				for (Object o : gsRaw) {
					Number n = (o instanceof Number) ? (Number) o : null;
					// A gain entry that is not a number becomes 0.0 dB, so list positions are kept
					// and the averaging buckets below stay aligned.
					tmp.add((n == null) ? 0.0 : n.doubleValue());
				}
				gains = tmp;
			}

			// With no session id or an empty gain list the call still replies with success, but
			// nothing changes.
			if (sessionId != null && !gains.isEmpty()) {
				int sid = sessionId.intValue();
				try {
					// An existing equalizer is reused until `clearEqualizer` releases it and nulls
					// the field. A new one is created with priority 0 on the given audio session.
					if (MyMusicActivity.equalizer == null) {
						MyMusicActivity.equalizer = new Equalizer(0, sid);
					}
					Equalizer eq = MyMusicActivity.equalizer;
					if (eq != null) {
						eq.setEnabled(true);
						short bands = eq.getNumberOfBands();
						for (int b = 0; b < bands; b++) {
							// kova aralığı (basit ortalama)
							int from = (gains.size() * b) / bands;
							int to = (gains.size() * (b + 1)) / bands;
							if (to > gains.size()) to = gains.size();
							if (from >= to) continue;

							double sum = 0.0;
							int count = 0;
							for (Double gain : gains.subList(from, to)) {
								sum += gain.doubleValue();
								if (++count < 0) {
									throw new ArithmeticException("Count overflow has happened.");
								}
							}
							double avg = count == 0 ? Double.NaN : sum / count;

							// mB aralığı al ve clamp et
							short[] range = eq.getBandLevelRange(); // [min,max] mB
							int minLv = range[0];
							int maxLv = range[1];

							// Gains arrive in dB and the device takes millibels, clamped to its
							// own range. For example, an average of 12.5 dB becomes 1250 mB, and
							// on a device whose maximum is 1500 it stays 1250.
							short level = (short) RangesKt.coerceIn(
								(int) Math.round(avg * 100), // 1 dB = 100 mB
								minLv,
								maxLv
							);
							eq.setBandLevel((short) b, level);
						}
					}
				} catch (Throwable t) {
					// sessiz geç
				}
			}

			methodResult.success(null);

		} else if (Intrinsics.areEqual(methodName, "clearEqualizer")) {
			try {
				if (MyMusicActivity.equalizer != null) {
					MyMusicActivity.equalizer.setEnabled(false);
				}
				if (MyMusicActivity.equalizer != null) {
					MyMusicActivity.equalizer.release();
				}
			} catch (Throwable t) {

			}
			// Nulling the field even when `release` threw means the next `setEqualizer` builds a
			// fresh instance rather than reusing a released one.
			MyMusicActivity.equalizer = null;
			methodResult.success(null);
		} else {
			methodResult.notImplemented();
		}
	}

	/** Ekran, pil, widget ve bildirim çağrılarını ilgili işleyiciye yönlendirir. */
	private void handlePlayerCall(
		MyMusicActivity activity,
		MethodCall call,
		Result result
	) {
		Intrinsics.checkNotNullParameter(activity, "this$0");
		Intrinsics.checkNotNullParameter(call, "call");
		Object rawArgs = call.arguments;
		// Arguments that are not a map become null and are passed on as null to the helper
		// getters.
		Map args = (rawArgs instanceof Map) ? (Map) rawArgs : null;
		String method = call.method;
		if (method != null) {
			switch (method) {
				case "setWakeLock":
					handleToggleScreenWakeLock(activity, args, result);
					return;
				case "batteryLevel":
					handleBatteryLevel(activity, result);
					return;
				case "clearWidget":
					handleClearWidget(activity, result);
					return;
				case "hideActions":
					handleHideActions(activity, result);
					return;
				case "updateWidget":
					handleUpdateWidget(activity, args, result);
					return;
				case "showActions":
					handleShowActions(activity, args, result);
					return;
				case "showLyrics":
					handleShowLyrics(activity, args, result);
					return;
				default:
					break;
			}
		}
		// Reached for a null method name or any name not matched above.
		result.notImplemented();
	}

	// ======================= Ekran Açık + Şarj Seviyesi =======================

	/** Şarj seviyesini döndürür (0..100). */
	private void handleBatteryLevel(
		MyMusicActivity activity,
		Result result
	) {
		// A null receiver returns the sticky battery broadcast without registering anything, so
		// nothing needs to be unregistered afterwards.
		Intent i = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int p = 100;
		if (i != null) {
			int level = i.getIntExtra("level", -1);
			int scale = i.getIntExtra("scale", 100);
			// Scales the level to a percentage. For example, level 45 with scale 50 gives 90.
			// Missing extras (level -1) or a zero scale report 100.
			p = (level >= 0 && scale > 0) ? RangesKt.coerceIn((level * 100) / scale, 0, 100) : 100;
		}
		result.success(Integer.valueOf(p));
	}

	private void handleToggleScreenWakeLock(
		MyMusicActivity activity,
		Map args,
		Result result
	) {
		boolean enabled = MyMusicActivity.getBooleanArg("enabled", args);
		try {
			// toggle
			Object sys = activity.getSystemService(Context.POWER_SERVICE);
			PowerManager pm = (sys instanceof PowerManager) ? (PowerManager) sys : null;
			if (pm != null) {
				if (enabled) {
					// The lock is created lazily once and kept in the shared static, so repeated
					// enable calls reuse it.
					if (MyMusicActivity.wakeLock == null) {
						MyMusicActivity.wakeLock = pm.newWakeLock(
							PowerManager.SCREEN_DIM_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE,
							"Melora::Lyrics"
						);
					}
					PowerManager.WakeLock wakeLock = MyMusicActivity.wakeLock;
					// Acquiring only when the lock is not held means a second enable does not
					// restart the ten-minute timeout. After the timeout the system releases the
					// lock and a later enable can acquire it again.
					if (wakeLock != null && !wakeLock.isHeld()) {
						wakeLock.acquire(10 * 60 * 1000L); // 10 dk bekçi
					}
				} else {
					PowerManager.WakeLock wakeLock = MyMusicActivity.wakeLock;
					if (wakeLock != null && wakeLock.isHeld()) {
						wakeLock.release();
					}
					// Clearing the static after release makes the next enable create a new lock.
					MyMusicActivity.wakeLock = null;
				}
			}
		}catch (Throwable e){}
		result.success(null);
	}

	// ======================= Widget =======================

	private void handleClearWidget(
		MyMusicActivity activity,
		Result result
	) {
		Context appCtx = activity.getApplicationContext();
		Intrinsics.checkNotNullExpressionValue(appCtx, "applicationContext");
		// Wipes every stored widget field before redrawing, so the provider finds no title, artist
		// or percent.
		appCtx.getSharedPreferences("mymusic_widget", Context.MODE_PRIVATE).edit().clear().apply();
		AppWidgetManager manager = AppWidgetManager.getInstance(appCtx);
		int[] ids = manager.getAppWidgetIds(new ComponentName(appCtx, MyMusicWidgetProvider.class));
		MyMusicWidgetProvider provider = new MyMusicWidgetProvider();
		Intrinsics.checkNotNullExpressionValue(ids, "ids");
		// Hands every placed widget id straight to the provider's `onUpdate`, so the widgets
		// redraw right away without waiting for a system broadcast.
		provider.onUpdate(appCtx, manager, ids);
		result.success(null);
	}

	private void handleUpdateWidget(
		MyMusicActivity activity,
		Map args,
		Result result
	) {
		Context appCtx = activity.getApplicationContext();
		Intrinsics.checkNotNullExpressionValue(appCtx, "applicationContext");
		String title = MyMusicActivity.getStringArg("title", args);
		String artist = MyMusicActivity.getStringArg("artist", args);
		String progress = MyMusicActivity.getStringArg("progress", args);
		String percentText = MyMusicActivity.getStringArg("percent", args);
		CharsKt.checkRadix(10);

		// Onluk tabanda tamsayı ayrıştırma; geçersiz ya da taşan değerde null kalır
		Integer percent = null;
		// Parses `percentText` as a base-10 int. The value is built as a negative number so that
		// Integer.MIN_VALUE fits. An empty string, a lone sign, any non-digit, or overflow leaves
		// `percent` null, and null becomes 0. For example, "42" gives 42, "-5" gives -5, and
		// "99999999999" gives null.
		int length = percentText.length();
		parse:
		if (length != 0) {
			char first = percentText.charAt(0);
			int limit;
			boolean negative;
			int start;
			if (first < '0') {
				if (length == 1) {
					break parse;
				}
				if (first == '-') {
					limit = Integer.MIN_VALUE;
					negative = true;
				} else if (first == '+') {
					limit = -Integer.MAX_VALUE;
					negative = false;
				} else {
					break parse;
				}
				start = 1;
			} else {
				limit = -Integer.MAX_VALUE;
				negative = false;
				start = 0;
			}
			int limitForMaxRadix = -59652323; // (-Integer.MAX_VALUE) / 36
			int limitBeforeMul = limitForMaxRadix;
			int value = 0;
			for (int idx = start; idx < length; idx++) {
				int digit = Character.digit(percentText.charAt(idx), 10);
				if (digit < 0) {
					break parse;
				}
				// First compares against the coarse bound. When it is crossed, the bound is
				// tightened once to `limit / 10` and checked again. A second crossing means that
				// multiplying by 10 would overflow.
				if (value < limitBeforeMul) {
					if (limitBeforeMul != limitForMaxRadix) {
						break parse;
					}
					limitBeforeMul = limit / 10;
					if (value < limitBeforeMul) {
						break parse;
					}
				}
				value *= 10;
				// Stops before subtracting the digit would go past `limit`. For example,
				// "2147483648" without a sign fails here.
				if (value < limit + digit) {
					break parse;
				}
				value -= digit;
			}
			percent = negative ? value : -value;
		}
		int percentValue = percent != null ? percent.intValue() : 0;

		boolean glass = MyMusicActivity.getBooleanArg("glass", args);
		SharedPreferences.Editor editor = appCtx.getSharedPreferences("mymusic_widget", Context.MODE_PRIVATE).edit();
		editor.putString("title", title);
		editor.putString("artist", artist);
		editor.putString("progress", progress);
		// The stored percent is clamped, so -5 is saved as 0 and 250 is saved as 100.
		editor.putInt("percent", RangesKt.coerceIn(percentValue, 0, 100));
		editor.putBoolean("glass", glass);
		editor.apply();
		AppWidgetManager manager = AppWidgetManager.getInstance(appCtx);
		int[] ids = manager.getAppWidgetIds(new ComponentName(appCtx, MyMusicWidgetProvider.class));
		MyMusicWidgetProvider provider = new MyMusicWidgetProvider();
		Intrinsics.checkNotNullExpressionValue(ids, "ids");
		provider.onUpdate(appCtx, manager, ids);
		result.success(null);
	}

	// ======================= Bildirim Eylem Kartı =======================

	private void handleShowActions(
		MyMusicActivity activity,
		Map args,
		Result result
	) {
		Context appCtx = activity.getApplicationContext();
		Intrinsics.checkNotNullExpressionValue(appCtx, "applicationContext");
		String title = MyMusicActivity.getStringArg("title", args);
		String artist = MyMusicActivity.getStringArg("artist", args);
		boolean liked = MyMusicActivity.getBooleanArg("liked", args);
		ActionNotifications.createChannel(appCtx);
		// A blank artist or title falls back to the app name, so the card never shows empty text.
		String subtitle = StringsKt.isBlank(artist) ? "Melora" : artist;
		Builder notificationBuilder = new Builder(appCtx, "com.ixnovia.melora.channel.actions");

		notificationBuilder.setContentTitle(StringsKt.isBlank(title) ? "Melora" : title);
		notificationBuilder.setContentText(subtitle);
		BigTextStyle style = new BigTextStyle();
		style.bigText(subtitle);
		notificationBuilder.setStyle(style);
		notificationBuilder.setSmallIcon(android.R.drawable.ic_media_play);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setOnlyAlertOnce(true);
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
		notificationBuilder.setCategory(NotificationCompat.CATEGORY_TRANSPORT);
		notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		// Each `actionIntent` call passes a distinct request code (11, 12, 13, and 14 for lyrics)
		// with its own action string.
		notificationBuilder.setContentIntent(ActionNotifications.actionIntent(11, appCtx, "toggle"));
		// The star icon reflects the current liked state; the label stays "Like" in both cases.
		int likeIcon = liked
			? android.R.drawable.star_big_on
			: android.R.drawable.star_big_off;
		PendingIntent likeIntent = ActionNotifications.actionIntent(12, appCtx, "like");
		notificationBuilder.addAction(new Action(likeIcon, "Like", likeIntent));
		PendingIntent saveIntent = ActionNotifications.actionIntent(13, appCtx, "download");
		notificationBuilder.addAction(new Action(android.R.drawable.ic_menu_save, "Save", saveIntent));

		try {
			// Notification id 42 means that each `showActions` call replaces the previous card
			// instead of stacking a new one, and `hideActions` removes it by the same id.
			NotificationManagerCompat.from(appCtx).notify(42, notificationBuilder.build());
		} catch (SecurityException ignored) {
			// POST_NOTIFICATIONS verilmemişse sessizce geç
		}
		result.success(null);
	}

	private void handleHideActions(
		MyMusicActivity activity,
		Result result
	) {
		Context appCtx = activity.getApplicationContext();
		Intrinsics.checkNotNullExpressionValue(appCtx, "applicationContext");
		// Cancels only the action card (42); a lyrics notification (43) is left in place.
		NotificationManagerCompat.from(appCtx).cancel(null, 42);
		result.success(null);
	}

	private void handleShowLyrics(
		MyMusicActivity activity,
		Map args,
		Result result
	) {
		Context appCtx = activity.getApplicationContext();
		Intrinsics.checkNotNullExpressionValue(appCtx, "applicationContext");
		String text = MyMusicActivity.getStringArg("text", args);
		// Blank lyrics post nothing, but Dart still gets success.
		if (!StringsKt.isBlank(text)) {
			ActionNotifications.createChannel(appCtx);
			Builder notificationBuilder = new Builder(appCtx, "com.ixnovia.melora.channel.actions");
			notificationBuilder.setContentTitle("Melora lyrics");
			notificationBuilder.setContentText(text);
			BigTextStyle style = new BigTextStyle();
			style.bigText(text);
			notificationBuilder.setStyle(style);
			notificationBuilder.setSmallIcon(android.R.drawable.ic_media_play);
			notificationBuilder.setOngoing(false);
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setOnlyAlertOnce(true);
			notificationBuilder.setContentIntent(ActionNotifications.actionIntent(14, appCtx, "toggle"));
			try {
				// Uses id 43, separate from the action card. The card is auto-cancelled on tap and
				// not ongoing, so the user can dismiss it.
				NotificationManagerCompat.from(appCtx).notify(43, notificationBuilder.build());
			} catch (SecurityException ignored) {}
		}
		result.success(null);
	}

	@Override
	public final void onMethodCall(MethodCall call, Result result) {
		// Kind 0 routes to the equalizer and kind 1 to player utilities; any other value routes to
		// icon switching.
		switch (kind) {
			case 0:
				handleEqualizer(activity, call, result);
				return;
			case 1:
				handlePlayerCall(activity, call, result);
				return;
			default:
				handleSetIcon(activity, call, result);
				return;
		}
	}

	public PlayerMethodHandler(MyMusicActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	/**
	 * Fixed at construction; it selects the dispatcher in `onMethodCall` for every call on this
	 * instance.
	 */
	public final int kind;
	/**
	 * Passed to every handler as the source of the context, the package manager and the system
	 * services.
	 */
	public final MyMusicActivity activity;

}
