/*
 * Checks the time capture page: playback, the range bar set from the prepared length, dragging the
 * start thumb, the lower limit of the interval bar, the toast for a range that is too short, and
 * the Video_Process intent that Save builds. Host.prepare gives the page its length through the
 * player's prepared callback.
 */
package com.evlerex.grabphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class time_capture_fragmentTest {

    private static final String PATH = "/videos/clip.mp4";

    /**
     * Reads a TextView's text under a page root; quick_capture_fragmentTest uses it too.
     */
    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void playsAndPicksARange() throws Exception {
        Main_Activity activity = Host.start(PATH, 12000);
        View page = (View) activity.findViewById(R.id.play).getParent();
        VideoView video = page.findViewById(R.id.videoView);
        page.findViewById(R.id.play).performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.pause_icon, quick_capture_fragmentTest.icon((ImageView) page.findViewById(R.id.img_play)));
        // Before any change, the interval text shows 2 seconds.
        assertEquals("Capture every 2 second", text(page, R.id.txt_seconds));

        // 12800 ms gives a maximum of 12, so the seconds are cut down and not rounded.
        Host.prepare(activity, PATH, 12800);
        RangeSeekBar range = page.findViewById(R.id.rangeSeekbar);
        assertEquals(12, range.getAbsoluteMaxValue().intValue());
        assertEquals("00:12", text(page, R.id.end_point));
        // Dragging the start thumb to 3 s also seeks the video to 3000 ms.
        Host.drag(range, 0, 3);
        assertEquals("00:03", text(page, R.id.start_point));
        assertEquals(3000, video.getCurrentPosition());

        SeekBar interval = page.findViewById(R.id.seekbar);
        // Progress 0 is raised to 1, so the interval never drops below one second.
        interval.setProgress(0);
        assertEquals(1, interval.getProgress());
        assertEquals("Capture every 1 second", text(page, R.id.txt_seconds));
    }

    @Test
    public void rangeUnderTwoSecondsOnlyToasts() throws Exception {
        // 1500 ms is cut to 1 s, which gives a range under 2 s, so Save only shows a toast and
        // starts nothing.
        Main_Activity activity = Host.start(PATH, 1500);
        Host.prepare(activity, PATH, 1500);
        activity.findViewById(R.id.txt_save).performClick();
        assertEquals("Atleast 1 second required", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveStartsVideo_ProcessWithTheCommand() throws Exception {
        Main_Activity activity = Host.start(PATH, 12000);
        // With the full 0..12 s range and the default 2 s interval, Save builds the command.
        Host.prepare(activity, PATH, 12000);
        activity.findViewById(R.id.txt_save).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Video_Process.class.getName(), intent.getComponent().getClassName());
        String name = intent.getStringExtra("video_name");
        String folder = intent.getStringExtra("destination");
        assertEquals(quick_capture_fragmentTest.folder().getPath(), folder);
        // The duration is the range length in seconds, 12 - 0.
        assertEquals(12, intent.getLongExtra("duration", 0));
        // "-r 1/2" takes one frame every 2 s, "-ss 0" is the start and "-t 12" the length; the
        // output goes to destination with the video_name prefix and a %d frame number.
        assertArrayEquals(new String[]{"-y", "-i", PATH, "-an", "-r", "1/2", "-ss", "0", "-t", "12",
                folder + "/" + name + "%d.jpg"}, intent.getStringArrayExtra("command"));
    }
}
