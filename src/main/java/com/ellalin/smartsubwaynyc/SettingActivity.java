/*
 * Shows the current map mode and lets the user change it through a bottom action sheet. onCreate
 * reads the stored mode into mMode, builds the ActionSheetManager over views already in the layout
 * and writes the mode back through setMode. Tapping the mode row slides the sheet up; tapping a
 * mode sets mMode and calls setMode, and every tap on the sheet or its background view hides it
 * again.
 */
package com.ellalin.smartsubwaynyc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.common.Constants;

/**
 * Chooses the map mode, stored in default SharedPreferences as PREF_MAP_MODE: MAP_MODE_DAY,
 * MAP_MODE_NIGHT or MAP_MODE_AUTO.
 */
public class SettingActivity extends Activity {
    TextView mTxtMapMode;
    ActionSheetManager mActionSheetManager;
    SharedPreferences mPref;
    /**
     * Current selection, read from preferences with MAP_MODE_DAY as the default and changed only
     * by the action sheet.
     */
    int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter transition; finish plays the reverse pair.
        overridePendingTransition(R.anim.next_in, R.anim.before_out);

        setContentView(R.layout.activity_setting);

        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mMode = mPref.getInt(Constants.PREF_MAP_MODE, Constants.MAP_MODE_DAY);
        mTxtMapMode = (TextView)findViewById(R.id.setting_txt_mode);
        // Built after setContentView, because its constructor looks up the sheet's views in the
        // activity layout.
        mActionSheetManager = new ActionSheetManager(this);

        ImageView backBtn = (ImageView) findViewById(R.id.setting_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout layoutMapMode = (RelativeLayout) findViewById(R.id.setting_layout_select_map_mode);
        layoutMapMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionSheetManager.showActionSheet();
            }
        });

        // Since setMode also writes the preference, opening this screen stores MAP_MODE_DAY even if
        // nothing was saved before.
        setMode();
    }

    /**
     * Persists mMode with apply(), which writes asynchronously, then updates the label. Values
     * other than the three map modes leave the label unchanged.
     */
    void setMode() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(Constants.PREF_MAP_MODE, mMode);
        editor.apply();

        switch(mMode) {
            case Constants.MAP_MODE_DAY:
                mTxtMapMode.setText(getString(R.string.setting_day_mode));
                break;
            case Constants.MAP_MODE_NIGHT:
                mTxtMapMode.setText(getString(R.string.setting_night_mode));
                break;
            case Constants.MAP_MODE_AUTO:
                mTxtMapMode.setText(getString(R.string.setting_auto_mode));
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.before_in, R.anim.next_out);
    }

    private class ActionSheetManager implements View.OnClickListener{
        View background;
        LinearLayout body;
        TextView autoModeTv, dayModeTv, nightModeTv, cancelTv;
        /**
         * Sheet height in pixels, truncated to int; used as the offset that keeps the body below
         * its resting place while hidden.
         */
        int bodyHeight;

        private ActionSheetManager(Activity activity) {
            background = activity.findViewById(R.id.setting_action_sheet_bg);
            body = (LinearLayout)activity.findViewById(R.id.setting_action_body);
            autoModeTv = (TextView)activity.findViewById(R.id.setting_action_sheet_auto_mode);
            dayModeTv = (TextView)activity.findViewById(R.id.setting_action_sheet_day_mode);
            nightModeTv = (TextView)activity.findViewById(R.id.setting_action_sheet_night_mode);
            cancelTv = (TextView)activity.findViewById(R.id.setting_action_sheet_cancel);

            bodyHeight = (int)getResources().getDimension(R.dimen.setting_action_sheet_body_H);
            // Starts shifted down by bodyHeight, so the sheet is out of sight until
            // showActionSheet animates it to 0.
            body.setTranslationY(bodyHeight);
            background.setOnClickListener(this);
            autoModeTv.setOnClickListener(this);
            dayModeTv.setOnClickListener(this);
            nightModeTv.setOnClickListener(this);
            cancelTv.setOnClickListener(this);
        }

        public void showActionSheet() {
            // Show and hide animate only the body's translation, with the default
            // ViewPropertyAnimator timing, while the background changes visibility at once.
            body.animate().translationY(0);
            background.setVisibility(View.VISIBLE);
        }

        public void hideActionSheet() {
            body.animate().translationY(bodyHeight);
            background.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Matches by view id; the background and cancel views match none of the three
            // branches, so they only hide the sheet. Picking the current mode still rewrites the
            // preference.
            if(v.getId() == dayModeTv.getId()) {
                mMode = Constants.MAP_MODE_DAY;
                setMode();
            } else if(v.getId() == nightModeTv.getId()) {
                mMode = Constants.MAP_MODE_NIGHT;
                setMode();
            } else if(v.getId() == autoModeTv.getId()) {
                mMode = Constants.MAP_MODE_AUTO;
                setMode();
            }

            hideActionSheet();
        }
    }
}
