// Stand-in for the FFmpeg Android library (com.writingminds:FFmpegAndroid), whose ffmpeg binary only
// runs on Android: the same package and signatures, running this machine's `ffmpeg` program instead.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread running;

    private FFmpeg() {
    }

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Checks that the machine has an ffmpeg program to run. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        try {
            new ProcessBuilder("ffmpeg", "-version").start().waitFor();
        } catch (IOException | InterruptedException e) {
            throw new FFmpegNotSupportedException("ffmpeg is not available: " + e.getMessage());
        }
    }

    /**
     * Runs ffmpeg with the given arguments on a background thread. Every line it prints goes to
     * onProgress; its exit code decides onSuccess or onFailure, then onFinish. All callbacks run on
     * the main thread.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running != null && running.isAlive()) {
            throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
        }
        running = new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success;
            try {
                List<String> args = new ArrayList<>();
                args.add("ffmpeg");
                args.addAll(Arrays.asList(cmd));
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progress = line;
                    mainHandler.post(() -> handler.onProgress(progress));
                }
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e);
                success = false;
            }
            final boolean ok = success;
            mainHandler.post(() -> {
                if (ok) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        });
        running.start();
    }
}
