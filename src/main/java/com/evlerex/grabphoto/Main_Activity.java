package com.evlerex.grabphoto;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import java.io.File;

/**
 * Creates the app folder, asks for a video and shows the two capture pages for it. The pages read
 * the picked video from the "Temp" preferences.
 */
public class Main_Activity extends FragmentActivity {

    private static final int PICK_VIDEO = 1;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager=findViewById(R.id.viewpager);

        // The pages only create the folder inside this one.
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.foldr_name));
        if (! folder.exists()){
            folder.mkdir();
        }

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_VIDEO)
            return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        // Screen 0 tells the pages that video_path is a content URI.
        SharedPreferences.Editor editor = getSharedPreferences("Temp", MODE_PRIVATE).edit();
        editor.putInt("screen", 0);
        editor.putString("video_path", data.getData().toString());
        editor.apply();

        viewPager.setAdapter(new tab_adapter(this, getSupportFragmentManager(), 2));
    }
}
