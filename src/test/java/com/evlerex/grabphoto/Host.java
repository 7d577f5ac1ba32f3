package com.evlerex.grabphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The host's part, for the tests and RunApp: a video file, MediaStore's row for it, the device's
 * decoder and player, and the user's answer to the video picker.
 */
class Host {

    static final String VIDEO_URI = "content://media/external/video/media/1";

    /** Makes a clip of the given length with the machine's ffmpeg, once. */
    static File clip(int seconds) throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "grabphoto_clip" + seconds + ".mp4");
        if (!file.exists()) {
            Process process = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i",
                    "testsrc=duration=" + seconds + ":size=160x120:rate=10", file.getPath())
                    .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
            assertEquals(0, process.waitFor());
        }
        return file;
    }

    /** Starts the app and picks the video at path, whose decoder reports durationMs. */
    static Main_Activity start(String path, int durationMs) {
        Media.path = path;
        Robolectric.setupContentProvider(Media.class, "media");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ActivityController<Main_Activity> controller = Robolectric.buildActivity(Main_Activity.class).setup();
        ShadowActivity activity = shadowOf(controller.get());
        Intent pick = activity.getNextStartedActivity();
        activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(VIDEO_URI)));
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Tells the time page that its video of durationMs is prepared. */
    static void prepare(Activity activity, String path, int durationMs) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        VideoView videoView = activity.findViewById(R.id.videoView);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
    }

    /**
     * Drags a thumb of the range bar from one value to another, as a finger would. The bar maps a
     * value to x = padding + value / max * (width - 2 * padding).
     */
    static void drag(RangeSeekBar bar, int from, int to) throws Exception {
        Field field = RangeSeekBar.class.getDeclaredField("padding");
        field.setAccessible(true);
        float padding = (Float) field.get(bar);
        float scale = (bar.getWidth() - 2 * padding) / bar.getAbsoluteMaxValue().floatValue();
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, padding + from * scale, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, padding + to * scale, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, padding + to * scale, 10, 0));
    }

    /** Runs Video_Process for the intent until it finishes; gives it back. */
    static Video_Process process(Intent intent) throws Exception {
        Video_Process activity = Robolectric.buildActivity(Video_Process.class, intent).setup().get();
        for (int i = 0; i < 1200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** MediaStore's answer: the file path (_data) of the picked video. */
    public static class Media extends ContentProvider {

        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
