/*
 * Runs Video_Process on a real ffmpeg command. One test extracts frames from a 12 s clip into the
 * shared picture folder; the other points it at a file that does not exist. Both wait through
 * Host.process until the activity finishes.
 */
package com.evlerex.grabphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Video_ProcessTest {

    /**
     * "-r 1/2" takes one frame every 2 s, starting at 2 s for 8 s, which makes four frames
     * numbered from 1 by %d; duration 8 matches -t and sets the progress maximum.
     */
    private static Intent intent(String input, File folder) {
        // The folder is created here because the command writes straight into it.
        folder.mkdirs();
        return new Intent(RuntimeEnvironment.getApplication(), Video_Process.class)
                .putExtra("duration", 8L)
                .putExtra("command", new String[]{"-y", "-i", input, "-an", "-r", "1/2", "-ss", "2", "-t", "8",
                        folder + "/Img_x%d.jpg"})
                .putExtra("video_name", "Img_x")
                .putExtra("destination", folder.getPath());
    }

    @Test
    public void savesTheFramesAndListsThem() throws Exception {
        File folder = quick_capture_fragmentTest.folder();
        Video_Process activity = Host.process(intent(Host.clip(12).getPath(), folder));

        assertTrue(activity.isFinishing());
        // This exact list assumes the folder has no other files at the start of this test.
        String[] names = folder.list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"Img_x1.jpg", "Img_x2.jpg", "Img_x3.jpg", "Img_x4.jpg"}, names);
        // Four scanned paths match the four files that pass the Img_x prefix filter.
        assertEquals(4, ShadowMediaScannerConnection.getSavedPaths().size());
        assertEquals(Photoes_List.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedRunToastsAndCloses() throws Exception {
        // A missing input makes the run fail, so the toast shows and Photoes_List is never
        // started.
        Video_Process activity = Host.process(intent("/no/such/video.mp4", quick_capture_fragmentTest.folder()));

        assertTrue(activity.isFinishing());
        assertEquals("Failed to capture photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
