package com.ellalin.smartsubwaynyc;

import static org.junit.Assert.*;

import android.content.Intent;

import com.ellalin.smartsubwaynyc.common.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchShowsMap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.mDayMode);
        System.out.println("viewport " + activity.mTouchImageView.mViewPort + " " + activity.mTouchImageView.getImageMatrix());
    }
}
