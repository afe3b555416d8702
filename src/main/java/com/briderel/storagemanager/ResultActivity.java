/*
 * Finds files with identical content among the device's pictures, videos or documents, lists them
 * in groups of duplicates plus an original, and deletes the ones the user selects. onCreate reads
 * the "frag" extra to choose a source. It starts a load task that fills arrayList, then a scan
 * task that compares items by content. Both tasks use AsyncTask.execute, so the serial executor
 * runs the loader's background work before the scan reads arrayList. The scan adds each group to
 * filterList through runOnUiThread and advances the progress bar through a main-thread Handler.
 * The adapter reports selections through Selected, and the delete button turns those filterList
 * indices into file deletions.
 */
package com.briderel.storagemanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderel.storagemanager.Adapter.ResultAdapter;
import com.briderel.storagemanager.Helpers.ImagesByFolder;
import com.briderel.storagemanager.Model.GridData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Serves as the adapter's selection listener and shares filterList with it, touching that list
 * only on the main thread.
 */
public class ResultActivity extends AppCompatActivity implements ResultAdapter.ResultAdapterList {

    private static final String TAG = "ResultActivity";
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ResultAdapter resultAdapter;
    private TextView initial, finalvalue, result, tooltext, pauseResume;
    private ImageView img;
    /**
     * arrayList holds every loaded item, and the scan relabels its entries in place; filterList
     * holds the groups that are shown, in the order they were found.
     */
    private ArrayList<GridData> arrayList, filterList;
    /**
     * Set from the "frag" extra to "files", "pictures" or anything else for videos; it chooses the
     * loader, the scan task and the label wording.
     */
    private String type = null;
    /**
     * Only one of these two tasks is ever executed, chosen by type. The other stays PENDING, so it
     * never reports RUNNING, and cancelling it only marks it cancelled.
     */
    private asyDuplicatePic picturesScan;
    private asyDuplicateFiles filesScan;
    private Handler handle;
    private FloatingActionButton floatingActionButton;
    /**
     * Holds indices into filterList from the adapter's latest Selected call.
     */
    private ArrayList<Integer> selectedItems;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        progressBar = findViewById(R.id.progressBar);
        img = findViewById(R.id.img_back);
        initial = findViewById(R.id.initial);
        finalvalue = findViewById(R.id.finalvalue);
        tooltext = findViewById(R.id.tooltext);
        pauseResume = findViewById(R.id.pauserresume);
        filterList = new ArrayList<>();
        result = findViewById(R.id.result);
        picturesScan = new asyDuplicatePic();
        filesScan = new asyDuplicateFiles();
        type = getIntent().getStringExtra("frag");
        // The launching intent must carry "frag". Any value other than "files" or "pictures" loads
        // videos, which are then scanned by picturesScan.
        if (type.equals("files")) {
            new loadFiles().execute();
        } else if (type.equals("pictures")) {
            new loadPictures().execute();
        } else {
            new loadVideos().execute();
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filesScan.getStatus()== AsyncTask.Status.RUNNING || picturesScan.getStatus()== AsyncTask.Status.RUNNING){
                    showBackDialog();
                }else{
                    finish();
                }
            }
        });
        // Created on the main thread, so the no-argument constructor binds it to the main looper,
        // and messages sent from the scan's background thread change the progress bar on the UI
        // thread. It must be assigned before the scan is executed, because each scan step sends to
        // it.
        handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressBar.incrementProgressBy(1);
            }
        };
        // Executed after the load task, so the serial executor finishes setting arrayList before
        // the scan reads it. With 40 loaded items, the loader sets the bar's max to 40 and each
        // scan step adds 1.
        if (type.equals("files")) {
            filesScan.execute();
        } else {
            picturesScan.execute();
        }
        floatingActionButton = findViewById(R.id.delete);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        // Assigned after the scan has started. The scan's UI updates go through runOnUiThread and
        // cannot run until onCreate returns, so they always find the adapter set.
        resultAdapter = new ResultAdapter(getApplicationContext(), filterList, this, type);
        recyclerView.setAdapter(resultAdapter);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedItems is null until the adapter first calls Selected. The caught
                // NullPointerException is that case, and the click then only logs.
                try {
                    if (selectedItems.size() > 0) {
                        DeleteDialog(selectedItems.size(), selectedItems);
                    } else {
                        Toast.makeText(ResultActivity.this, "Please select any File to Delete", Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException e) {
                    Log.d(TAG, "onClick: " + e);
                }
            }
        });
        pauseResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan checks isCancelled once per item. A cancelled task gets onCancelled
                // instead of onPostExecute, so "Scanning completed" never replaces the text set
                // here.
                filesScan.cancel(true);
                picturesScan.cancel(true);
                tooltext.setText("Scanning Stop");
                pauseResume.setVisibility(View.GONE);

            }
        });
        loadBanner();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here means a running scan starts no further items once the activity is gone.
        filesScan.cancel(true);
        picturesScan.cancel(true);
        super.onDestroy();
    }

    @Override
    public void Selected(ArrayList<Integer> list) {
        selectedItems = new ArrayList<>();
        for (int b : list) {
            selectedItems.add(b);
            Log.d(TAG, "Selected: " + filterList.get(b).getName());
            Log.d(TAG, "Selected: " + b);
        }

    }

    private void DeleteDialog(int n, ArrayList<Integer> list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // n only picks the wording: 1 gives the singular message, any other count the plural.
        if (n == 1) {
            builder.setMessage("Are you sure want to delete ( " + n + ") this File");
        } else {
            builder.setMessage("Are you sure want to delete ( " + n + ") these File");
        }
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<GridData> arrayList1 = new ArrayList<>();
                // Every listed entry is collected for the adapter whether or not its file existed
                // or the delete succeeded.
                for (int b : list) { //delete
                    arrayList1.add(filterList.get(b));
                    File f = new File(filterList.get(b).getPath());
                    if (f.exists()) {
                        if (f.delete()) {
                            Log.d(TAG, "onClick: success" + b);
                        }
                    }
                }
                update(arrayList1);
                // Sends a broadcast with the action "start" after the adapter has been told about
                // the deletions.
                sendBroadcast(new Intent("start"));
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Hands the entries just processed by the delete dialog to the adapter's changeSize.
     */
    private void update(ArrayList<GridData> n) {
        resultAdapter.changeSize(n);
    }
    @Override
    public void onBackPressed() {
        // Same check as the back arrow: leaving while a scan runs first asks for confirmation.
        if(filesScan.getStatus()== AsyncTask.Status.RUNNING || picturesScan.getStatus()== AsyncTask.Status.RUNNING){
            showBackDialog();
        }else{
            finish();
        }
    }
    private void showBackDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Scanning in process, are you sure want to exit.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both tasks are cancelled before finishing, so a running scan starts no new items
                // after the activity closes.
                filesScan.cancel(true);
                picturesScan.cancel(true);
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Scans pictures and videos. Each outer step compares item x with every other item by file
     * content, gathers the matches, and hands them to the main thread.
     */
    private class asyDuplicatePic extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the stop control while the scan can still be stopped; onPostExecute hides it
            // again.
            pauseResume.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // copy names the same list object as arrayList, so writes through either name
                // change both, and copy.get(x) is the entry arrayList.get(x).
                ArrayList<GridData> copy = arrayList;
                for (int x = 0; x < arrayList.size(); x++) {
                    // Once the task is cancelled, the remaining steps do nothing: no progress
                    // message, no comparison and no UI update.
                    if(!isCancelled()) {
                        Log.d(TAG, "doInBackground: " + x);
                        handle.sendMessage(handle.obtainMessage());
                        boolean watch = false;
                        ArrayList<GridData> found = new ArrayList<>();
                        for (int y = 0; y < copy.size(); y++) {
                            // Skips pairs with the same path. It also skips the whole step when
                            // entry x is labelled "scan", meaning it already matched an earlier
                            // entry, so each group is reported once, by its first member. Example:
                            // with A, B, C where A equals C, step 0 matches C, step 1 finds
                            // nothing, and step 2 is skipped.
                            if (!copy.get(y).getPath().equals(arrayList.get(x).getPath()) && !arrayList.get(x).getLabel().equals("Duplicate") && !copy.get(x).getLabel().equals("scan")) {
                                File f1 = new File(arrayList.get(x).getPath());
                                File f2 = new File(copy.get(y).getPath());
                                try {
                                    // Compares the two files by content. An IOException from
                                    // either file is printed, and that pair counts as different.
                                    if (FileUtils.contentEquals(f1, f2)) {
                                        watch = true;
                                        found.add(new GridData(arrayList.get(y).getPath(), arrayList.get(y).getName(), arrayList.get(y).getType(),
                                                "Duplicate", false, false));
                                        // Both writes go to the same list, so entry y ends up
                                        // labelled "scan", which later keeps it from starting its
                                        // own group. found keeps a separate "Duplicate" entry for
                                        // display.
                                        arrayList.set(y, new GridData(arrayList.get(y).getPath(), arrayList.get(y).getName(), arrayList.get(y).getType(),
                                                "Duplicate", false, false));
                                        copy.set(y, new GridData(arrayList.get(y).getPath(), arrayList.get(y).getName(), arrayList.get(y).getType(),
                                                "scan", false, false));
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The original is appended after its duplicates, so in the A, B, C example
                        // step 0 adds C as Duplicate and then A as Original.
                        if (watch) {
                            found.add(new GridData(arrayList.get(x).getPath(), arrayList.get(x).getName(), arrayList.get(x).getType(),
                                    "Original", false, false));

                        }
                        // Copied into a final local for the Runnable, and one-based so the last
                        // update shows the full count. The groups found join filterList on the main
                        // thread, where the adapter reads it.
                        int finalX = x + 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filterList.addAll(found);
                                initial.setText("Scanned :" + finalX + (type.equals("pictures") ? " Pictures" : " videos"));
                                resultAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
            } catch (NullPointerException n) {
                // A NullPointerException from anywhere in the loop ends the whole scan here. The
                // task still returns normally, so onPostExecute runs.
                Log.d(TAG, "doInBackground: " + n);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            pauseResume.setVisibility(View.GONE);
            tooltext.setText("Scanning completed");
            // The result view is shown only when no group was found at all.
            if (filterList.size() == 0) {
                result.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Runs when type is "files" and does the same comparison as asyDuplicatePic. Its progress
     * label uses type as it stands, for example "Scanned :3 files".
     */
    private class asyDuplicateFiles extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pauseResume.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ArrayList<GridData> copy = arrayList;
                for (int x = 0; x < arrayList.size(); x++) {
                    if(!isCancelled()) {
                        Log.d(TAG, "doInBackground: " + x);
                        handle.sendMessage(handle.obtainMessage());
                        boolean watch = false;
                        ArrayList<GridData> found = new ArrayList<>();
                        for (int y = 0; y < copy.size(); y++) {
                            if (!copy.get(y).getPath().equals(arrayList.get(x).getPath()) && !arrayList.get(x).getLabel().equals("Duplicate") && !copy.get(x).getLabel().equals("scan")) {
                                File f1 = new File(arrayList.get(x).getPath());
                                File f2 = new File(copy.get(y).getPath());
                                try {
                                    if (FileUtils.contentEquals(f1, f2)) {
                                        watch = true;
                                        found.add(new GridData(arrayList.get(y).getPath(), arrayList.get(y).getName(), arrayList.get(y).getType(),
                                                "Duplicate", false, false));
                                        arrayList.set(y, new GridData(arrayList.get(y).getPath(), arrayList.get(y).getName(), arrayList.get(y).getType(),
                                                "Duplicate", false, false));
                                        copy.set(y, new GridData(arrayList.get(y).getPath(), arrayList.get(y).getName(), arrayList.get(y).getType(),
                                                "scan", false, false));
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (watch) {
                            found.add(new GridData(arrayList.get(x).getPath(), arrayList.get(x).getName(), arrayList.get(x).getType(),
                                    "Original", false, false));
                        }
                        int finalX = x + 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filterList.addAll(found);
                                initial.setText("Scanned :" + finalX + " " + type);
                                resultAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } catch (NullPointerException n) {
                Log.d(TAG, "doInBackground: " + n);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            pauseResume.setVisibility(View.GONE);
            tooltext.setText("Scanning completed");
            if (filterList.size() == 0) {
                result.setVisibility(View.VISIBLE);
            }
        }
    }

    private class loadPictures extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Fills arrayList off the main thread. onPostExecute then gives the progress bar one
            // step per item and shows the total.
            arrayList = ImagesByFolder.getImagesByBucket(ResultActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setMax(arrayList.size());
            finalvalue.setText("Total Pictures: " + arrayList.size());
        }
    }

    private class loadVideos extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Same as loadPictures, but it loads videos.
            arrayList = ImagesByFolder.getImagesByBucketVideo(ResultActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setMax(arrayList.size());
            finalvalue.setText("Total videos: " + arrayList.size());
        }
    }

    private class loadFiles extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Same as loadPictures, but it loads documents; their count becomes the bar's max.
            arrayList = ImagesByFolder.getDocuments(ResultActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setMax(arrayList.size());
            finalvalue.setText("Total Files: " + arrayList.size());
        }
    }
    /**
     * The banner is made visible only from onAdLoaded, so a failed load leaves its visibility as
     * the layout set it.
     */
    private void loadBanner() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);

            }
        });

    }


}
