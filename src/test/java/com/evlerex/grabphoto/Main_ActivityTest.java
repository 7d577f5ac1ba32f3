/*
 * Checks what Main_Activity leaves behind after Host.start picks a video: the Temp preferences,
 * the app folder and both pager pages. It also checks that a cancelled pick closes the activity,
 * driving the picker result by hand.
 */
package com.evlerex.grabphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Main_ActivityTest {

    @Test
    public void pickedVideoIsStoredAndBothPagesShow() {
        Main_Activity activity = Host.start("/videos/clip.mp4", 12000);

        SharedPreferences pref = activity.getSharedPreferences("Temp", Context.MODE_PRIVATE);
        // The default of 2 is not the expected 0, so this fails if "screen" was never written.
        assertEquals(0, pref.getInt("screen", 2));
        assertEquals(Host.VIDEO_URI, pref.getString("video_path", null));
        // This expects foldr_name to resolve to GrabPhoto.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "GrabPhoto").isDirectory());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((tab_adapter) pager.getAdapter()).getItem(0) instanceof time_capture_fragment);
        // The pager also creates the page next to the current one, so both pages' video views are
        // found from the activity.
        assertTrue(activity.findViewById(R.id.videoView) != null && activity.findViewById(R.id.videoView1) != null);
    }

    @Test
    public void cancelledPickCloses() {
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The picker that onCreate launches is the pending for-result start.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // A cancelled result with null data takes the finish branch.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
