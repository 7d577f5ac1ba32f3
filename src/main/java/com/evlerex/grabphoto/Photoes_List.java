/*
 * Lists the .jpg files of the picture subfolder under the app folder on external storage, sorts
 * them by path and shows each one as a center-cropped tile in a grid. The adapter decodes the
 * file's full bitmap each time a cell is bound, whether the cell is new or recycled.
 */
package com.evlerex.grabphoto;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Shows the JPEG photos saved in the app's picture folder, the ones both capture pages write.
 */
public class Photoes_List extends Activity {

    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoes_list);
        grid=findViewById(R.id.grid);

        // The path is external storage, then foldr_name, then subfoldr2; the tests put photos in
        // GrabPhoto/Photos and expect to see them listed here.
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.foldr_name)+ File.separator + getString(R.string.subfoldr2));
        File[] photos = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Only the exact lowercase suffix is checked, so "notes.txt" and "x.JPG" are both
                // left out; doneListsThePhotosInTheFolder counts 2 of its 3 files.
                return name.endsWith(".jpg");
            }
        });
        // listFiles gives null when the folder does not exist yet.
        if (photos == null)
            photos = new File[0];
        // File sorts by path string, so "Img_x10.jpg" comes before "Img_x2.jpg".
        Arrays.sort(photos);

        // Resource id 0 is never inflated, because getView always returns its own ImageView.
        grid.setAdapter(new ArrayAdapter<File>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell keeps its size and scale type and only gets a new bitmap; a new
                // cell is given a fixed height of 300 px.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                imageView.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath()));
                return imageView;
            }
        });
    }
}
