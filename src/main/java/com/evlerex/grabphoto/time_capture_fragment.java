/*
 * Lets the user choose a time range of the video and a capture interval, then starts Video_Process
 * with a command-line argument list that extracts frames as numbered JPEGs. onCreateView reads the
 * video location from the "Temp" preferences and sets up the views. rangestart waits for the
 * player to be prepared and then fills the range bar, in whole seconds. The interval seek bar sets
 * per_second, and the save button calls build_command, which fills destination, duration and
 * command before the intent reads them.
 */
package com.evlerex.grabphoto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class time_capture_fragment extends Fragment implements View.OnClickListener  {


    private FrameLayout play;
    private ImageView img_play;
    private int screen = 2;
    private VideoView videoView;
    private SeekBar seekBar;
    /**
     * Seconds between captured frames, kept from 1 to 10 by the interval seek bar; the default of
     * 2 matches its starting progress.
     */
    private int per_second=2;
    private RangeSeekBar rangeSeekBar;
    /**
     * Length of the selected range in seconds; it is 0 until the video is prepared, so saving is
     * refused before then.
     */
    private int difference;
    private TextView txt_save,txt_end_point,txt_start_point,txt_seconds;
    File destination;
    /**
     * Set to the full video length in seconds on prepare, then replaced by the selected range
     * length in build_command.
     */
    private long duration;
    String original_path;
    private String temp_file_name;
    private String[] command;
    private Uri uri;


    public time_capture_fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_time_capture_fragment, container, false);
        play=view.findViewById(R.id.play);
        seekBar=view.findViewById(R.id.seekbar);
        txt_save=view.findViewById(R.id.txt_save);
        img_play=view.findViewById(R.id.img_play);
        videoView=view.findViewById(R.id.videoView);
        txt_seconds=view.findViewById(R.id.txt_seconds);
        txt_end_point=view.findViewById(R.id.end_point);
        txt_start_point=view.findViewById(R.id.start_point);
        rangeSeekBar = view.findViewById(R.id.rangeSeekbar);

        play.setOnClickListener(this);
        img_play.setOnClickListener(this);
        txt_save.setOnClickListener(this);

        try {
            Runtime.getRuntime().exec("chmod 777 * -R");

        } catch (IOException e) {
            e.printStackTrace();
        }
        String video_path=null;
        try {
            SharedPreferences pref = getContext().getSharedPreferences("Temp", Context.MODE_PRIVATE);
            screen=pref.getInt("screen",2);
            video_path=pref.getString("video_path","nodata");

        }catch (Exception e){
            e.printStackTrace();
        }

        uri=Uri.parse(video_path);
        videoView.setVideoURI(uri);
        videoView.seekTo(500);

        // The bar runs 0 to 10 and starts at 2, which is a capture every 2 seconds.
        seekBar.setMax(10);
        seekBar.setProgress(2);

        rangestart();
        createname();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (progress == 0) {
                    // Setting 1 re-enters this listener with progress 1, so the else branch also
                    // runs, and per_second ends at 1 either way.
                    seekBar.setProgress(1);
                    per_second = 1;
                    txt_seconds.setText("Capture every " + per_second + " second");
                }
                else {
                    per_second = progress;
                    txt_seconds.setText("Capture every " + per_second + " second");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });
       return view;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.img_play:
                if(videoView.isPlaying()){
                    img_play.setImageResource(R.drawable.play_icon);
                    videoView.pause();
                }
                else{
                    img_play.setImageResource(R.drawable.pause_icon);
                    videoView.start();
                }
                break;

            case R.id.txt_save:
                // Requires a range of at least 2 seconds: selecting 3 to 4 gives 1 and shows the
                // toast.
                if(difference<2) {
                    Toast.makeText(getContext(), "Atleast 1 second required", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if(videoView.isPlaying()){
                        videoView.stopPlayback();
                    }
                    // createname always fills the name before this point; this is only a fallback.
                    if(temp_file_name.equals(""))
                        temp_file_name="Img_capture.jpg";
                    // Range values are in seconds and are passed as milliseconds. build_command
                    // divides them back.
                    build_command(rangeSeekBar.getSelectedMinValue().intValue()*1000,rangeSeekBar.getSelectedMaxValue().intValue()*1000);
                    Intent intent=new Intent(getContext(),Video_Process.class);
                    intent.putExtra("duration",duration%90);
                    intent.putExtra("command",command);
                    intent.putExtra("video_name",temp_file_name);
                    // destination is only assigned inside build_command, so that call must come
                    // first.
                    intent.putExtra("destination",destination.getAbsolutePath());
                    startActivity(intent);
                }
                break;

            case R.id.play:
                if(videoView.isPlaying()){
                    img_play.setImageResource(R.drawable.play_icon);
                    videoView.pause();
                }
                else{
                    img_play.setImageResource(R.drawable.pause_icon);
                    videoView.start();
                }
                break;
        }

    }

    /**
     * Builds the extraction arguments from millisecond bounds. With a range of 5 to 20 seconds and
     * per_second 2, the output rate is "1/2" (one frame every 2 s), the start is 5 and the length
     * is 15. The output name ends in %d.jpg, the pattern for numbered image files.
     */
    private void build_command(long seekMinVal, long seekMaxVal) {

        destination= new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.foldr_name) + File.separator + getString(R.string.subfoldr2));

        if (! destination.exists()){
            destination.mkdir();
        }

        // For any other screen value original_path keeps its earlier value, which is null before
        // the first save.
        if(screen==0){
            original_path=getnewpath(getContext(),uri);
        }else if(screen==1){
            original_path=uri.getPath();
        }

        duration=(seekMaxVal-seekMinVal)/1000;

        command = new String[]{"-y","-i",original_path,"-an","-r","1/"+per_second,"-ss",""+seekMinVal/1000,"-t",""+duration,destination.getAbsolutePath()+ "/"+temp_file_name+"%d.jpg"};
    }

    /**
     * The listener runs on every prepare, including after setUserVisibleHint sets the URI again,
     * so the range is reset to the full length each time.
     */
    private void rangestart() {

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Truncated to whole seconds, so 65400 ms gives 65.
                duration=mp.getDuration()/1000;

                txt_start_point.setText(convert_time(0));
                txt_end_point.setText(convert_time(mp.getDuration()/1000));
                mp.setLooping(true);
                // Range values are in seconds, matching the multiply by 1000 in onClick and in the
                // change listener.
                rangeSeekBar.setRangeValues(0,duration);
                rangeSeekBar.setSelectedMaxValue(duration);
                rangeSeekBar.setSelectedMinValue(0);
                rangeSeekBar.setEnabled(true);
                difference=(int)rangeSeekBar.getSelectedMaxValue()-(int)rangeSeekBar.getSelectedMinValue();

                rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                        // Both the player and the view seek to the new start so playback loops
                        // from the chosen point.
                        mp.seekTo((int)bar.getSelectedMinValue()*1000);
                        videoView.seekTo((int)bar.getSelectedMinValue()*1000);
                        txt_start_point.setText(convert_time((int)bar.getSelectedMinValue()));
                        txt_end_point.setText(convert_time((int)bar.getSelectedMaxValue()));
                        // The difference is recomputed on every drag so the save check sees the
                        // current selection.
                        difference=(int)bar.getSelectedMaxValue()-(int)bar.getSelectedMinValue();
                    }
                });
            }
        });
    }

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

    /**
     * Shows hours only from one hour up: 3725 gives "01:02:05" and 65 gives "01:05".
     */
    private String convert_time(int totalSecs) {
        int hours = totalSecs / 3600;
        int minutes = (totalSecs % 3600) / 60;
        int seconds = totalSecs % 60;
        if (totalSecs >= 3600) {
            return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        }
        else
            return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    private void createname(){
        // The name has no extension because build_command appends the frame number and ".jpg".
        temp_file_name="Img_" + new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date()) + "_" + new Random().nextInt(120);
        // This local variable is separate from the destination field. Only build_command assigns
        // the field, so this call only makes sure the folder exists.
        File  destination = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.foldr_name)+ File.separator + getString(R.string.subfoldr2));
        if (! destination.exists()){
            destination.mkdir();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisible()) {
            if (!isVisibleToUser) {
                videoView.stopPlayback();
                img_play.setImageResource(R.drawable.play_icon);
            } else {
                // Setting the URI again triggers a new prepare, which resets the range bar; the
                // interval bar is reset here to its 2-second default.
                videoView.setVideoURI(uri);
                seekBar.setMax(10);
                seekBar.setProgress(2);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView!=null)
            videoView.seekTo(500);
    }

    @Override
    public void onPause() {
        // Stops and releases the player when the fragment pauses, so playback does not continue in
        // the background.
        if(videoView.isPlaying()){
            videoView.stopPlayback();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
