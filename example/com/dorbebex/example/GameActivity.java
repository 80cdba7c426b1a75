/*
 * Sets up the SDK when the game activity is created, then forwards resume, stop, new-intent,
 * activity-result and destroy to HsSDK, each after its super call.
 */
package com.dorbebex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorbebex.sdk.HsConfig;
import com.dorbebex.sdk.HsSDK;

/**
 * The game's part: fill HsConfig, init the SDK and forward the lifecycle calls.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HsConfig config = HsConfig.getConfig();
        // The id and secret match the pair the runner gives its ChannelServer; every setting is
        // made before HsSDK.init receives this config.
        config.setPkId("demo_game");
        config.setSecret("demo_secret");
        config.setAdId("demo_channel");
        config.setGameVersionCode("1");
        config.setArea(HsConfig.OVERSEA);
        config.setUi(true);
        HsSDK.init(this, config);
        // onCreate is forwarded only after init has taken the config.
        HsSDK.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HsSDK.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        HsSDK.onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HsSDK.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HsSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HsSDK.onDestroy(this);
    }
}
