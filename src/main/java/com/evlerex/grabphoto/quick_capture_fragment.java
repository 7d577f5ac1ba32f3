/*
 * Plays a video whose location comes from the "Temp" shared preferences, shows elapsed and total
 * time on a seek bar, and saves the frame at the current playback position as a JPEG. onCreateView
 * resolves that location to a file path for MediaMetadataRetriever, reads the duration in
 * milliseconds as the seek bar maximum, then starts a background thread that polls the VideoView
 * position every 500 ms and passes it to the handler on the fragment's thread. Releasing the seek
 * bar seeks the video. The capture button reads from the retriever kept in a field, which
 * onDestroyView releases after interrupting the polling thread.
 */
package com.evlerex.grabphoto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class quick_capture_fragment extends Fragment implements View.OnClickListener {


    private FrameLayout play1;
    private ImageView img_done;
    private ImageView imageView;
    private VideoView videoView1;
    private String video_path;
    private ImageView img_play1;
    private SeekBar seekBar;
    /**
     * Selects how video_path is turned into a file path: 0 and 1 are handled in onCreateView, and
     * 2 is the default when no preference is stored.
     */
    private int screen=2;
    private ImageView img_capture;
    private Uri uri;
    MediaMetadataRetriever mediaMetadataRetriever;
    private TextView txt_current_time,txt_total_time;
    private int total,totalduration;
    private String total_time_text;
    Thread updateseekbar;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * handleMessage can touch views; msg.what carries the playback position in milliseconds.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int currentTime = msg.what;
            // update the progress bar
            seekBar.setProgress(currentTime);
            // Turns the millisecond position into "m:ss" text, for example 5000 gives "0:05".
            String elapsedTime = Create_time(currentTime);
            txt_current_time.setText(elapsedTime);


            if(elapsedTime.equals(total_time_text)){
            }
        }
    };

    public quick_capture_fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_quick_capture_fragment, container, false);

        play1=view.findViewById(R.id.play1);
        seekBar=view.findViewById(R.id.seekbar);
        img_done=view.findViewById(R.id.img_done);
        imageView=view.findViewById(R.id.imageView);
        img_play1=view.findViewById(R.id.img_play1);
        videoView1=view.findViewById(R.id.videoView1);
        img_capture=view.findViewById(R.id.img_capture);
        txt_total_time=view.findViewById(R.id.txt_total_time);
        txt_current_time=view.findViewById(R.id.txt_current_time);

        play1.setOnClickListener(this);
        img_done.setOnClickListener(this);
        img_play1.setOnClickListener(this);
        img_capture.setOnClickListener(this);

        // Missing keys give screen 2 and the text "nodata" as the path.
        try{
            SharedPreferences pref = getContext().getSharedPreferences("Temp", Context.MODE_PRIVATE);
            screen=pref.getInt("screen",2);
            video_path=pref.getString("video_path","nodata");
        }catch (Exception e){
            e.printStackTrace();
        }

        uri=Uri.parse(video_path);
        videoView1.setVideoURI(uri);


        // Screen 0 means the stored value is a content URI, so it is resolved to a file path for
        // MediaMetadataRetriever, and screen 1 takes the URI path. The VideoView keeps the URI it
        // was given above. getnewpath returns null when the lookup fails.
        if(screen==0){
            video_path=getnewpath(getContext(),uri);
        }else if(screen==1){
            video_path=uri.getPath();
        }

        // Starts the video at 500 ms before any playback; onResume repeats the same seek.
        videoView1.seekTo(500);

        // Stays open for the whole view lifetime because img_capture reads frames from it;
        // onDestroyView releases it.
        mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(video_path);

        // A second retriever is used only to read the duration and is released at once. The
        // duration text is in milliseconds, the same unit getCurrentPosition returns, so it can
        // serve directly as the seek bar maximum.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(video_path);
        String out = metaRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try{metaRetriever.release();}catch (Exception e) {e.printStackTrace();}
        totalduration = Integer.parseInt(out);
        seekBar.setMax(totalduration);

        total_time_display();
        update_seekbar();

        return view;
    }

    private void update_seekbar() {
        // The thread reads the duration again with its own retriever instead of using the value
        // found in onCreateView.
        updateseekbar= new Thread(){
            @Override
            public void run() {
                // An interrupt, sent when the view is destroyed, ends the thread during its sleep.
                if(!Thread.interrupted()) {
                    MediaMetadataRetriever metaRetriever1 = new MediaMetadataRetriever();
                    metaRetriever1.setDataSource(video_path);
                    String out1 = metaRetriever1
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try{metaRetriever1.release();}catch (Exception e) {e.printStackTrace();}
                    totalduration = Integer.parseInt(out1);
                    int currentPosition1 = 0;
                    // Compares in 100 ms steps, so the loop runs while the position is below the
                    // next step after the duration: for totalduration 65000 both sides give 650,
                    // and the loop continues until the position reaches 65100.
                    while (currentPosition1 / 100 <= totalduration / 100) {
                        try {
                            Message msg = new Message();
                            // The position is sent before the sleep, and read again after it to
                            // set the progress a second time.
                            msg.what = videoView1.getCurrentPosition();
                            handler.sendMessage(msg);
                            Thread.sleep(500);
                            currentPosition1 = videoView1.getCurrentPosition();
                            seekBar.setProgress(currentPosition1);
                        } catch (InterruptedException e) {
                            // An interrupt during the sleep lands here and ends the thread without
                            // resetting the play icon.
                            return;
                        } catch (Exception e) {
                            // Any other failure is printed and the loop keeps polling.
                            e.printStackTrace();
                        }
                    }

                    // Posted to the handler so the icon change runs on the fragment's thread once
                    // the loop has passed the end.
                    handler.post(() -> img_play1.setImageResource(R.drawable.play_icon));
                }
            }
        };

        updateseekbar.start();

        seekBar.setOnSeekBarChangeListener((new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking only when the touch ends keeps the video still while dragging.
                // onProgressChanged also fires for the polling thread's own setProgress calls, so
                // seeking there would jump on every poll.
                videoView1.seekTo(seekBar.getProgress());
            }
        }));
    }

    /**
     * Whole seconds are split into minutes and seconds, and only seconds are padded: 65000 gives
     * "1:05", and 600000 gives "10:00".
     */
    private String Create_time(int duration){
        int min=0,sec=0;
        String minutes,seconds;
        int total=duration/1000;
        min=total/60;
        sec=total%60;

        minutes=""+min+":";
        seconds=""+sec;
        if(sec<10){
            seconds=""+0+sec;
        }
        return minutes+seconds;
    }

    /**
     * Reads the duration again and builds the same "m:ss" text, for example 65000 gives "1:05".
     * The text is also kept in total_time_text, which the handler compares against the elapsed
     * time.
     */
    public void total_time_display(){
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(video_path);
        String out = metaRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try{metaRetriever.release();}catch (Exception e) {e.printStackTrace();}
        total = Integer.parseInt(out);

        int min=0,sec=0;
        String minutes,seconds;

        min=(total/1000)/60;
        sec=(total/1000)%60;

        minutes=""+min+":";
        total_time_text=minutes;
        if(sec<10){
            minutes=total_time_text+"0";
            total_time_text=minutes;
        }
        minutes=total_time_text+sec;
        total_time_text=minutes;

        // sec is negative only when the duration is -1000 ms or less, and then "00:00" is shown.
        if(sec>=0) {
            txt_total_time.setText(minutes);
        }else {
            txt_total_time.setText("00:00");
        }
    }

    /**
     * Queries the content resolver for the DATA column of the first row. A null cursor or an empty
     * result makes the next calls throw, so the method returns null. The cursor is closed in
     * finally on every path.
     */
    private String getnewpath(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            if(cursor!=null)
                cursor.moveToFirst();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void storeImage(Bitmap image){
        // mkdir creates only the last folder, so the parent folder named by foldr_name must
        // already exist for the write to succeed.
        File  pictureFile = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.foldr_name)+ File.separator + getString(R.string.subfoldr2));
        if (! pictureFile.exists()){
            pictureFile.mkdir();
        }
        // The name holds day, month, year, hour and minute, so files saved in the same minute
        // differ only by the random suffix from 0 to 119.
        String temp_file_name="Img_" + new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date()) + "_" + new Random().nextInt(120) + ".jpg";
        File file = new File( pictureFile.getPath() + File.separator + temp_file_name);
        try{
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; flush and close run before the scan so the
            // scanner sees the complete file.
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(getContext(), "Image saved", Toast.LENGTH_SHORT).show();
            scanFile(file.getPath());
        }catch (Exception e) {e.printStackTrace();}
    }

    private void scanFile(String file) {
        // Asks the media scanner to index the new file so that gallery queries list it; the
        // completion callback does nothing.
        MediaScannerConnection.scanFile(getContext(),
                new String[]{file}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager can call this before the view exists, and isVisible is false then, which
        // avoids touching a null videoView1. On hide, playback is stopped. On show, the URI is set
        // again because stopPlayback releases the player.
        if (isVisible()) {
            if (!isVisibleToUser) {
                videoView1.stopPlayback();
                img_play1.setImageResource(R.drawable.play_icon);
            } else {
                videoView1.setVideoURI(uri);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.img_done:
                startActivity(new Intent(getContext(), Photoes_List.class));
                break;

            case R.id.play1:
                change_play_pause();
                break;

            case R.id.img_play1:
                change_play_pause();
                break;

            case R.id.img_capture:
                // getCurrentPosition is in milliseconds and getFrameAtTime takes microseconds, so
                // 2500 ms becomes 2500000. The one-argument overload returns the sync frame
                // closest to that time.
                int currentPosition = videoView1.getCurrentPosition();
                Bitmap bitmap=mediaMetadataRetriever.getFrameAtTime(currentPosition*1000L);
                imageView.setImageBitmap(bitmap);
                // The same bitmap is shown in imageView and written to disk.
                storeImage(bitmap);
                break;

        }

    }

    public void change_play_pause(){
        // The icon shows the action the next tap will take: play while paused, pause while
        // playing.
        if(videoView1.isPlaying()){
            img_play1.setImageResource(R.drawable.play_icon);
            videoView1.pause();
        }
        else{
            img_play1.setImageResource(R.drawable.pause_icon);
            videoView1.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView1!=null)
            videoView1.seekTo(500);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupting first lets the polling thread leave its sleep; the retriever is released
        // afterwards so later captures cannot use it.
        updateseekbar.interrupt();
        try{mediaMetadataRetriever.release();}catch (Exception e) {e.printStackTrace();}
    }

}
