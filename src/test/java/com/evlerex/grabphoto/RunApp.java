/*
 * Walks through the app under Robolectric as a demo that is run by hand, and prints what it sees
 * instead of asserting. It picks a 12 s clip made by the machine's ffmpeg, captures two frames on
 * the quick capture page and opens the list. It then sets a 2..10 s range on the time page, saves,
 * runs Video_Process on the real command and shows the resulting photo list. The clip needs an
 * ffmpeg on the PATH.
 */
package com.evlerex.grabphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

/**
 * The app's start, run by hand: mvn -q test -Dtest=RunApp. Picks a 12 s clip that the machine's
 * ffmpeg makes, then uses both pages as a user would and prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        String path = Host.clip(12).getPath();
        Main_Activity activity = Host.start(path, 12000);
        // The time page takes its range and end point from the prepared player, so prepare runs
        // before those texts are read.
        Host.prepare(activity, path, 12000);
        System.out.println("Picked " + Host.VIDEO_URI + " = " + path);
        System.out.println("Quick capture: total time " + text(activity, R.id.txt_total_time));
        System.out.println("Time capture: range " + text(activity, R.id.start_point) + " to "
                + text(activity, R.id.end_point) + ", " + text(activity, R.id.txt_seconds));

        // Quick capture page: play, then pause, seek and capture twice.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Page 1 is the quick capture page, which holds videoView1.
        pager.setCurrentItem(1);
        VideoView video = activity.findViewById(R.id.videoView1);
        // Tapping play starts playback, and tapping play1 (the video area) then pauses it, as
        // playsAndSeeks also shows.
        activity.findViewById(R.id.img_play1).performClick();
        System.out.println("Quick capture: tapped play, playing " + video.isPlaying());
        activity.findViewById(R.id.play1).performClick();
        System.out.println("Quick capture: tapped the video, playing " + video.isPlaying());
        // Both pages have a "seekbar": take the quick page's.
        SeekBar seekBar = ((View) video.getParent().getParent()).findViewById(R.id.seekbar);
        for (int ms : new int[]{3000, 7000}) {
            // The shadow retriever returns a frame only at the exact time it was registered in
            // microseconds: 3000 ms becomes 3,000,000 µs.
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(path), ms * 1000L,
                    Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
            seekBar.setProgress(ms);
            // setProgress alone does not seek; the stop-tracking callback does.
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            // The sleep and looper idle let the page refresh txt_current_time before it is
            // printed.
            Thread.sleep(600);
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.img_capture).performClick();
            System.out.println("Quick capture: at " + text(activity, R.id.txt_current_time) + " tapped Capture: "
                    + ShadowToast.getTextOfLatestToast());
        }
        activity.findViewById(R.id.img_done).performClick();
        // Done starts Photoes_List, and show builds it from that intent.
        show(shadowOf(activity).getNextStartedActivity());

        // Time capture page: range 2..10 s, every 2 s, save.
        pager.setCurrentItem(0);
        // A drag from 0 to 2 moves the start thumb and a drag from 12 to 10 moves the end thumb,
        // which gives 2..10 s, an 8 s range.
        Host.drag((RangeSeekBar) activity.findViewById(R.id.rangeSeekbar), 0, 2);
        Host.drag((RangeSeekBar) activity.findViewById(R.id.rangeSeekbar), 12, 10);
        System.out.println("Time capture: range " + text(activity, R.id.start_point) + " to "
                + text(activity, R.id.end_point) + ", " + text(activity, R.id.txt_seconds));
        activity.findViewById(R.id.txt_save).performClick();
        // Save only starts Video_Process with the command; nothing runs until Host.process builds
        // the activity.
        Intent process = shadowOf(activity).getNextStartedActivity();
        System.out.println("Time capture: tapped Save, ffmpeg " + String.join(" ", process.getStringArrayExtra("command")));
        Activity done = Host.process(process);
        // The latest dialog is Video_Process's progress dialog, which is dismissed but can still
        // be read.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        System.out.println("Video_Process: progress " + progress.getProgress() + " of " + progress.getMax() + " s, into "
                + process.getStringExtra("destination"));
        show(shadowOf(done).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The names come from the adapter's File items, not from the drawn cells.
     */
    private static void show(Intent intent) {
        Photoes_List list = Robolectric.buildActivity(Photoes_List.class, intent).setup().get();
        GridView grid = list.findViewById(R.id.grid);
        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((File) grid.getAdapter().getItem(i)).getName();
        System.out.println("Photoes_List shows " + names.length + " photos: " + Arrays.toString(names));
    }
}
