/*
 * Stand-in for the MaterialFilePicker library's picking screen (not served): a plain list of the
 * files under external storage (recursively) whose names match the filter, checkable up to the
 * count limit (0 = no limit), and a "确定" button handing the chosen paths to the callback, or,
 * without one, finishing with RESULT_OK and the paths in RESULT_FILE_PATHS.
 * The pending filter, limit and callback are kept statically by open().
 */
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {
    public static final String RESULT_FILE_PATHS = "result_file_paths";

    private static Pattern pendingFilter;
    private static int pendingLimit;
    private static MaterialFilePicker.FileCallback pendingCallback;

    private final List<String> paths = new ArrayList<>();
    private ListView listView;

    public static void open(Activity activity, Pattern filter, int countLimit, MaterialFilePicker.FileCallback callback,
                            int requestCode) {
        pendingFilter = filter;
        pendingLimit = countLimit;
        pendingCallback = callback;
        Intent intent = new Intent(activity, FilePickerActivity.class);
        if (callback == null) activity.startActivityForResult(intent, requestCode);
        else activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int limit = pendingLimit;
        collect(Environment.getExternalStorageDirectory(), pendingFilter);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button confirmButton = new Button(this);
        confirmButton.setText("确定");
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        layout.addView(confirmButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (limit > 0 && listView.getCheckedItemCount() > limit) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(FilePickerActivity.this, "最多选择" + limit + "个文件", Toast.LENGTH_SHORT).show();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i)) chosen.add(paths.get(checked.keyAt(i)));
                }
                MaterialFilePicker.FileCallback callback = pendingCallback;
                pendingCallback = null;
                if (callback != null) callback.onPick(chosen);
                else setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_FILE_PATHS, chosen));
                finish();
            }
        });
    }

    /**
     * Files matching the filter from the whole tree end up in one sorted list, unlike
     * MaterialFilePicker, whose screen browses one folder at a time.
     */
    private void collect(File dir, Pattern filter) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) collect(file, filter);
            else if (filter == null || filter.matcher(file.getName()).matches()) paths.add(file.getPath());
        }
    }
}
