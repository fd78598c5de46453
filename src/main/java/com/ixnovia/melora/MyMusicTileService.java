/*
 * Quick Settings tile whose click opens MyMusicActivity with a toggle media action and collapses
 * the panel. SINGLE_TOP lets an instance already on top receive the intent through onNewIntent.
 */
package com.ixnovia.melora;

import android.annotation.TargetApi;
import android.content.Intent;
import android.service.quicksettings.TileService;

@TargetApi(24)
public final class MyMusicTileService extends TileService {

    @Override
    public final void onClick() {
        super.onClick();
        Intent intent = new Intent(this, MyMusicActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("mymusic_action", "toggle");
        startActivityAndCollapse(intent);
    }
}
