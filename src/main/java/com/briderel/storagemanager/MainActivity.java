/*
 * Fills one RecyclerView from whichever list button was clicked. showList picks an adapter by view
 * id and feeds it the result of AppsList or ImagesByFolder. It also passes a callback that
 * receives the ticked items and writes their count into the title: the activity itself, or an
 * anonymous one for apps. findDuplicates forwards the clicked view's tag to ResultActivity as the
 * "frag" extra. onCreate has to run before showList, since it finds the list and gives it the
 * layout manager every adapter relies on.
 */
package com.briderel.storagemanager;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderel.storagemanager.Adapter.ApplicationsListAdapter;
import com.briderel.storagemanager.Adapter.FilesAdapter;
import com.briderel.storagemanager.Adapter.ImageListAdapter;
import com.briderel.storagemanager.Adapter.VideoListAdapter;
import com.briderel.storagemanager.Helpers.AppsList;
import com.briderel.storagemanager.Helpers.ImagesByFolder;

import java.util.ArrayList;

/**
 * The launcher: puts apps, pictures, videos or documents in one list, shows how many are ticked in
 * the title, and starts ResultActivity for duplicates of the kind the button's tag names.
 */
public class MainActivity extends AppCompatActivity implements ImageListAdapter.ImagesList,
        VideoListAdapter.VideosList, FilesAdapter.FilesList {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both storage permissions are requested with request code 1 as soon as the screen opens,
        // before any list is loaded.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        recyclerView = findViewById(R.id.recyclerview);
        // showList only swaps adapters, so this one vertical layout manager serves every list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Click handler shared by the list buttons. Apps, pictures and videos are matched by id, and
     * any other view falls through to documents. Each click runs a fresh query and builds a new
     * adapter.
     */
    public void showList(View v) {
        if (v.getId() == R.id.apps) {
            // Apps report their ticks as a list of strings rather than Integer positions, so they
            // need this separate callback instead of the activity's own Selected.
            recyclerView.setAdapter(new ApplicationsListAdapter(this, new AppsList().getListOfInstalledApp(this),
                    new ApplicationsListAdapter.AppsList() {
                        @Override
                        public void Selected(ArrayList<String> SelectedItems) {
                            setTitle(SelectedItems.size() + " selected");
                        }
                    }));
        } else if (v.getId() == R.id.pictures) {
            recyclerView.setAdapter(new ImageListAdapter(this, ImagesByFolder.getImagesByBucket(this), this));
        } else if (v.getId() == R.id.videos) {
            recyclerView.setAdapter(new VideoListAdapter(this, ImagesByFolder.getImagesByBucketVideo(this), this));
        } else {
            // Any view that is not apps, pictures or videos lands here, the files button included.
            recyclerView.setAdapter(new FilesAdapter(this, ImagesByFolder.getDocuments(this), this));
        }
    }

    /**
     * The tag of the clicked view, e.g. "pictures", "videos" or "files" as the tests use, becomes
     * the "frag" extra. A view without a tag sends a null extra.
     */
    public void findDuplicates(View v) {
        startActivity(new Intent(this, ResultActivity.class).putExtra("frag", (String) v.getTag()));
    }

    /**
     * Shared callback for the picture, video and document adapters, whose ticks arrive as an
     * Integer list. Only the size is used, e.g. two ticks give "2 selected".
     */
    @Override
    public void Selected(ArrayList<Integer> SelectedItems) {
        setTitle(SelectedItems.size() + " selected");
    }
}
