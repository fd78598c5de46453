/*
 * Home-screen widget provider that redraws each widget from the values saved in the mymusic_widget
 * preferences and wires its three buttons to MyMusicActivity. Each button's PendingIntent carries
 * a mymusic_action extra, which the activity's handleIntent forwards to Dart as a media action.
 */
package com.ixnovia.melora;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

public final class MyMusicWidgetProvider extends AppWidgetProvider {
    public static final int requestCodeBase = 0;

    public static PendingIntent createActionIntent(int appWidgetId, Context context, String action) {
        Intent intent = new Intent(context, MyMusicActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("mymusic_action", action);
        // Each widget gets a block of 16 request codes, with offsets 1 to 3; any action other than
        // previous or toggle gets 3. For example, toggle on widget 7 gives 0 + 112 + 2 = 114.
        // Distinct codes keep the PendingIntents apart, because intents differing only in extras
        // would match, and FLAG_UPDATE_CURRENT would then overwrite one button's action with
        // another's.
        int offset = action.equals("previous") ? 1 : action.equals("toggle") ? 2 : 3;
        PendingIntent pending = PendingIntent.getActivity(
            context,
            requestCodeBase + appWidgetId * 16 + offset,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        return pending;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences widgetData = context.getSharedPreferences("mymusic_widget", Context.MODE_PRIVATE);
        int[] appWidgetIdsCopy = appWidgetIds;
        int length = appWidgetIdsCopy.length;
        int i = 0;
        while (i < length) {
            int appWidgetId = appWidgetIdsCopy[i];
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.mymusic_widget);
            // Before any values are saved, the defaults apply: glass background, title Melora,
            // empty texts and an empty bar.
            remoteViews.setInt(
                R.id.widget_root,
                "setBackgroundResource",
                widgetData.getBoolean("glass", true) ? R.drawable.widget_glass : R.drawable.widget_solid
            );
            remoteViews.setTextViewText(R.id.widget_title, widgetData.getString("title", "Melora"));
            remoteViews.setTextViewText(R.id.widget_artist, widgetData.getString("artist", ""));
            remoteViews.setTextViewText(R.id.widget_progress, widgetData.getString("progress", ""));
            // The saved percent is shown on a determinate bar whose maximum is 100.
            remoteViews.setProgressBar(R.id.widget_bar, 100, widgetData.getInt("percent", 0), false);
            remoteViews.setOnClickPendingIntent(R.id.widget_previous, createActionIntent(appWidgetId, context, "previous"));
            remoteViews.setOnClickPendingIntent(R.id.widget_toggle, createActionIntent(appWidgetId, context, "toggle"));
            remoteViews.setOnClickPendingIntent(R.id.widget_next, createActionIntent(appWidgetId, context, "next"));
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            i++;
        }
    }
}
