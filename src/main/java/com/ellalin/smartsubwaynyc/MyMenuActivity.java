/*
 * A menu screen that registers itself with App, opens SettingActivity from its setting entry, and
 * on back hands control to the main activity before closing.
 */
package com.ellalin.smartsubwaynyc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ellalin.smartsubwaynyc.common.App;

/** My menu: the way to the settings. */
public class MyMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_menu);
        ((App) getApplication()).myMenuActivity = this;

        findViewById(R.id.my_menu_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.my_menu_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This menu stays on the stack, so leaving the settings returns here.
                startActivity(new Intent(MyMenuActivity.this, SettingActivity.class));
            }
        });
    }

    /**
     * Same back path as FavoriteActivity: App.mainActivity must be set, and super is not called.
     */
    @Override
    public void onBackPressed() {
        ((App) getApplication()).mainActivity.clearLayoutTop(true);
        ((App) getApplication()).mainActivity.appearTopBar();
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }
}
