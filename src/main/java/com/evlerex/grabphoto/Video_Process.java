/*
 * Takes an ffmpeg argument list, the range length in seconds, a file-name prefix and an output
 * folder from the intent, and runs the command through the FFmpeg library behind a horizontal
 * progress dialog. onProgress moves the dialog forward from the "time=" field of ffmpeg's output.
 * On success it registers the new photos with the media scanner and opens Photoes_List. onFinish
 * closes the dialog and the activity after both success and failure. If loading or executing
 * throws, the catch calls onFailure and onFinish itself, so the run ends the same way as a failed
 * one.
 */
package com.evlerex.grabphoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the frame-extraction command that time_capture_fragment builds, shows its progress, and
 * opens Photoes_List once the photos are saved.
 */
public class Video_Process extends Activity {

    // ffmpeg reports how far it has got as "time=hh:mm:ss.xx".
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)");
    private ProgressDialog progressDialog;
    private String video_name;
    private File destination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives 0, which also makes the dialog's maximum 0.
        long duration = intent.getLongExtra("duration", 0);
        String[] command = intent.getStringArrayExtra("command");
        video_name = intent.getStringExtra("video_name");
        destination = new File(intent.getStringExtra("destination"));

        // The maximum is the range length in seconds, the unit of ffmpeg's time.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Capturing photos...");
        progressDialog.setMax((int) duration);
        // The dialog cannot be cancelled, so it closes only in onFinish.
        progressDialog.setCancelable(false);
        progressDialog.show();

        ExecuteBinaryResponseHandler handler = new ExecuteBinaryResponseHandler() {
            @Override
            public void onProgress(String message) {
                // find() looks anywhere in the line, and a line without "time=" leaves the
                // progress as it was.
                Matcher matcher = TIME.matcher(message);
                if (matcher.find()) {
                    // "time=00:01:07.40" gives 0*3600 + 1*60 + 7 = 67; the fraction is dropped
                    // because the pattern stops at the whole seconds.
                    progressDialog.setProgress(Integer.parseInt(matcher.group(1)) * 3600
                            + Integer.parseInt(matcher.group(2)) * 60 + Integer.parseInt(matcher.group(3)));
                }
            }

            @Override
            public void onSuccess(String message) {
                // The scan runs before Photoes_List starts; onFinish then closes this activity.
                scanFiles();
                startActivity(new Intent(Video_Process.this, Photoes_List.class));
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(Video_Process.this, "Failed to capture photos", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
                // Finishing here after either outcome is what Host.process waits for through
                // isFinishing.
                finish();
            }
        };

        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            // The handler given here does nothing with the load result, so a failed load shows up
            // only as an exception or a failed execute.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler());
            ffmpeg.execute(command, handler);
        } catch (Exception e) {
            e.printStackTrace();
            // With both calls made by hand, a thrown exception gives the same toast and closes the
            // dialog and activity.
            handler.onFailure(e.getMessage());
            handler.onFinish();
        }
    }

    /**
     * Registers the photos of this run, named video_name plus a frame number, with the media
     * scanner.
     */
    private void scanFiles() {
        // The prefix match keeps the scan to this run's photos: with video_name "Img_x",
        // "Img_x3.jpg" passes and "a.jpg" does not.
        File[] photos = destination.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(video_name) && name.endsWith(".jpg");
            }
        });
        // listFiles gives null when destination is not a readable folder, and then nothing is
        // scanned.
        if (photos == null)
            return;
        String[] paths = new String[photos.length];
        for (int i = 0; i < photos.length; i++)
            paths[i] = photos[i].getPath();
        // No MIME types and no completion callback are passed.
        MediaScannerConnection.scanFile(this, paths, null, null);
    }
}
