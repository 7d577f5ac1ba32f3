/*
 * Drives the quick capture page through Host.start. It covers play and pause, seeking with the
 * page's seek bar, the total-time text, a file URI as video_path, the end of the polling thread
 * when the page is removed, saving the frame at the current position, and opening the photo list.
 * It also checks what the time page's video and interval bar show after switching away and back.
 * folder() names the picture folder that the other tests share.
 */
package com.evlerex.grabphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class quick_capture_fragmentTest {

    private static final String PATH = "/videos/clip.mp4";

    /**
     * The page root is the parent of play1, the quick page's video area.
     */
    private static View page(Main_Activity activity) {
        return (View) activity.findViewById(R.id.play1).getParent();
    }

    /**
     * Returns the drawable resource an ImageView was set from, so tests can tell the play icon
     * from the pause icon.
     */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsAndSeeks() throws Exception {
        View page = page(Host.start(PATH, 12000));
        VideoView video = page.findViewById(R.id.videoView1);
        ImageView play = page.findViewById(R.id.img_play1);
        // 12000 ms is shown as m:ss, "0:12".
        assertEquals("0:12", time_capture_fragmentTest.text(page, R.id.txt_total_time));

        play.performClick();
        assertTrue(video.isPlaying());
        // The play button shows the pause icon while the video plays, and goes back to the play
        // icon after the video area is tapped.
        assertEquals(R.drawable.pause_icon, icon(play));
        page.findViewById(R.id.play1).performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.play_icon, icon(play));

        SeekBar seekBar = page.findViewById(R.id.seekbar);
        // setProgress does not move the video; the stop-tracking callback seeks to 5000 ms.
        seekBar.setProgress(5000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(5000, video.getCurrentPosition());
        // The sleep and looper idle let the page's polling update the current-time text.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        assertEquals("0:05", time_capture_fragmentTest.text(page, R.id.txt_current_time));
    }

    @Test
    public void wholeMinuteLengthShowsMinutes() {
        View page = page(Host.start(PATH, 60000));
        // 60000 ms rolls over into minutes, giving "1:00" and not "0:60".
        assertEquals("1:00", time_capture_fragmentTest.text(page, R.id.txt_total_time));
    }

    @Test
    public void aFileUriIsReadFromItsPath() {
        Main_Activity activity = Host.start(PATH, 12000);
        activity.getSharedPreferences("Temp", Context.MODE_PRIVATE).edit().putInt("screen", 1).putString("video_path", "file://" + PATH).commit();
        quick_capture_fragment page = new quick_capture_fragment();
        // commitNow creates the fragment's view at once, so getView is ready on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(page, null).commitNow();
        assertEquals("0:12", time_capture_fragmentTest.text(page.getView(), R.id.txt_total_time));
    }

    @Test
    public void closingThePageEndsItsPolling() throws Exception {
        Main_Activity activity = Host.start(PATH, 12000);
        // Fragment 1 in the manager's list is the quick page that the pager added.
        quick_capture_fragment page = (quick_capture_fragment) activity.getSupportFragmentManager().getFragments().get(1);
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        // Waits up to 2 s for updateseekbar to end after the page is removed.
        page.updateseekbar.join(2000);
        assertFalse(page.updateseekbar.isAlive());
    }

    @Test
    public void captureSavesTheFrameAtTheCurrentPosition() {
        // 36:40 in µs is past the int range.
        Bitmap frame = Bitmap.createBitmap(17, 13, Bitmap.Config.ARGB_8888);
        // The frame is registered at exactly 2,200,000,000 µs, so the capture finds it only if
        // 2,200,000 ms is converted without int overflow.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(PATH), 2200000L * 1000, frame);
        // A length of 2,400,000 ms (40:00) leaves room to seek to 36:40.
        View page = page(Host.start(PATH, 2400000));
        ((VideoView) page.findViewById(R.id.videoView1)).seekTo(2200000);

        page.findViewById(R.id.img_capture).performClick();

        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // Comparing pixel counts, 17 × 13 = 221, shows the registered frame is on screen in either
        // orientation.
        assertEquals(17 * 13, shown.getWidth() * shown.getHeight());
        // Exactly one file is expected, so this relies on the folder starting empty in this test.
        File[] saved = folder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Img_\\d{8}_\\d{4}_\\d+\\.jpg") && saved[0].length() > 0);
        // The saved path must also be handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
    }

    @Test
    public void doneListsThePhotosInTheFolder() throws Exception {
        Main_Activity activity = Host.start(PATH, 12000);
        new File(folder(), "a.jpg").createNewFile();
        new File(folder(), "b.jpg").createNewFile();
        // notes.txt fails Photoes_List's .jpg filter, so the grid has 2 items.
        new File(folder(), "notes.txt").createNewFile();

        page(activity).findViewById(R.id.img_done).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Photoes_List.class.getName(), intent.getComponent().getClassName());
        GridView grid = Robolectric.buildActivity(Photoes_List.class, intent).setup().get().findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // The second cell is the ImageView made by Photoes_List's adapter.
        assertTrue(grid.getChildAt(1) instanceof ImageView);
    }

    @Test
    public void leavingAPageStopsItsVideo() {
        Main_Activity activity = Host.start(PATH, 12000);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        VideoView video = activity.findViewById(R.id.videoView);
        // img_play is the time page's play button and starts that page's video.
        activity.findViewById(R.id.img_play).performClick();
        SeekBar interval = ((View) video.getParent().getParent()).findViewById(R.id.seekbar);
        // The 5 is set while the time page is showing; after the switch away and back the bar
        // reads 2, the default that "Capture every 2 second" shows.
        interval.setProgress(5);

        // Moving to page 1 pauses the time page's video and brings back its play icon.
        pager.setCurrentItem(1);
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.play_icon, icon((ImageView) activity.findViewById(R.id.img_play)));

        pager.setCurrentItem(0);
        assertEquals(2, interval.getProgress());
    }

    /**
     * This is the picture folder that Video_ProcessTest and time_capture_fragmentTest also use.
     */
    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "GrabPhoto/Photos");
    }
}
