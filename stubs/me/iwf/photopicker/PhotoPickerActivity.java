/*
 * Stand-in for the PhotoPicker library's picker screen. It lists the device's images from
 * MediaStore, lets the user check between the minimum and maximum count, and returns the chosen
 * file paths with RESULT_OK as the String ArrayList extra "SELECTED_PHOTOS".
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {

    private ListView listView;
    private ArrayList<String> paths = new ArrayList<>();
    private int maxCount;
    private int minCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(a_2.EXTRA_MAX_COUNT, 9);
        minCount = getIntent().getIntExtra(a_2.EXTRA_MIN_COUNT, 1);

        // Lists only file paths as text rows, newest first, with no thumbnails, unlike the
        // PhotoPicker library, whose picker shows a grid of image thumbnails.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A check past the maximum is undone.
                if (listView.getCheckedItemCount() > maxCount) {
                    listView.setItemChecked(position, false);
                }
            }
        });

        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void done() {
        ArrayList<String> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                selected.add(paths.get(i));
            }
        }
        if (selected.size() < minCount) {
            Toast.makeText(this, "Choose at least " + minCount, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("SELECTED_PHOTOS", selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
