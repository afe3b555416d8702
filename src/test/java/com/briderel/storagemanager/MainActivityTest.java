/*
 * Drives MainActivity under Robolectric and reads back the rows its adapters bind. Each test first
 * prepares data in a temporary folder: files of a given size and modification time, installed as
 * packages through Launcher.install or exposed to the media queries through MediaProvider.serve.
 * It then clicks a list button. row binds a new holder itself, so rows off screen are checked too,
 * and tapThumbnail returns whatever activity a tap started. The expectations fix list order, size
 * formatting, icons and the intents a tap sends.
 */
package com.briderel.storagemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderel.storagemanager.Helpers.AppsList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Launcher;
import stubs.MediaProvider;
import stubs.StorageStatsShadow;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, int size, long seconds) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), new byte[size]);
        // The time is given in seconds and stored in milliseconds, e.g. 2000 becomes 2,000,000 ms.
        // The pictures test's newest-first order rests on this value.
        file.setLastModified(seconds * 1000);
        return file;
    }

    private static MainActivity show(int button) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(button).performClick();
        // Runs work posted to the main thread, so the list filled by the click is in place before
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Row i as the adapter binds it, shown on screen or not. */
    private static View row(MainActivity activity, int i) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // View type 0 is used for every position, which fits only adapters with a single row
        // layout.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Every row as the texts of the given views. */
    private static List<String> rows(MainActivity activity, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount(); i++) {
            View row = row(activity, i);
            StringBuilder texts = new StringBuilder();
            for (int id : ids) {
                // Every text is followed by '|', so an empty view still leaves a field, e.g. a
                // non-system app gives "notes|1.5 kB||".
                texts.append(((TextView) row.findViewById(id)).getText()).append('|');
            }
            rows.add(texts.toString());
        }
        return rows;
    }

    private static Intent tapThumbnail(MainActivity activity, int row) {
        row(activity, row).findViewById(R.id.app_image).performClick();
        // Null when the tap started nothing, and the caller's first assertion then fails.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Only this test installs StorageStatsShadow. The next one runs without it and checks only the
     * package name.
     */
    @Test
    @Config(shadows = StorageStatsShadow.class)
    public void appsAreListedWithSizeAndSystemTagAndTicksCounted() throws Exception {
        Launcher.install(file("notes", 1500, 1), 10001, 0);
        Launcher.install(file("clock", 2500, 1), 10002, ApplicationInfo.FLAG_SYSTEM);
        MainActivity activity = show(R.id.apps);
        List<String> rows = rows(activity, R.id.app_name, R.id.app_size, R.id.tag);
        // Sorting keeps the assertion independent of the order in which the package list comes
        // back.
        rows.sort(null);
        // 1500 and 2500 bytes appear as 1.5 kB and 2.5 kB, and only the FLAG_SYSTEM package
        // carries the "System App" tag.
        assertEquals(Arrays.asList("clock|2.5 kB|System App|", "notes|1.5 kB||"), rows);
        // Row 0 is the adapter's first row, whichever app that is. Ticking any one of them goes
        // through the apps callback and gives "1 selected".
        row(activity, 0).findViewById(R.id.checkobox).performClick();
        assertEquals("1 selected", activity.getTitle().toString());
    }

    @Test
    public void appsKeepTheirPackageNameWhenTheSizeQueryFails() throws Exception {
        Launcher.install(file("notes", 1500, 1), 10001, 0);
        assertEquals("notes", new AppsList().getListOfInstalledApp(RuntimeEnvironment.getApplication()).get(0).getPackageName());
    }

    @Test
    public void picturesAreListedNewestFirstAndATapOpensOne() throws Exception {
        File old = file("old.png", 2048, 1000);
        file("new.jpg", 2048, 2000);
        // The newest file is not an image, so it must stay out of the pictures list.
        file("notes.txt", 10, 3000);
        MediaProvider.serve(folder.getRoot());
        MainActivity activity = show(R.id.pictures);
        // Newest first: new.jpg (2000 s) comes before old.png (1000 s). 2048 bytes shows as " 2
        // KB", with a leading space and an upper-case unit, unlike the apps list.
        assertEquals(Arrays.asList("new.jpg| 2 KB|", "old.png| 2 KB|"), rows(activity, R.id.app_name, R.id.app_size));
        // Row 1 is old.png after the newest-first order, so the intent must point at that file.
        Intent intent = tapThumbnail(activity, 1);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(old), intent.getData());
        assertEquals("image/*", intent.getType());
    }

    @Test
    public void videosAreListedAndATapOpensOne() throws Exception {
        File video = file("clip.mp4", 10, 1000);
        // The png is newer but must still be excluded from the video list.
        file("old.png", 10, 2000);
        MediaProvider.serve(folder.getRoot());
        MainActivity activity = show(R.id.videos);
        assertEquals(Arrays.asList("clip.mp4|"), rows(activity, R.id.app_name));
        Intent intent = tapThumbnail(activity, 0);
        assertEquals(Uri.fromFile(video), intent.getData());
        assertEquals("video/*", intent.getType());
    }

    @Test
    public void documentsGetTheIconOfTheirType() throws Exception {
        file("a.txt", 10, 1);
        file("b.pdf", 10, 1);
        file("c.xls", 10, 1);
        file("d.doc", 10, 1);
        file("e.pptx", 10, 1);
        file("f.png", 10, 1);
        MediaProvider.serve(folder.getRoot());
        MainActivity activity = show(R.id.files);
        // Names are shown without their extension and the png is left out. e (pptx) comes third,
        // before c and d, so the order is not alphabetical.
        assertEquals(Arrays.asList("a|", "b|", "e|", "c|", "d|"), rows(activity, R.id.app_name));
        // Icons in the same row order, where the pptx row gets the generic file icon.
        int[] icons = {R.drawable.ic_txt_file, R.drawable.ic_pdf, R.drawable.file, R.drawable.ic_xlsx_file_format_extension, R.drawable.ic_word};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = row(activity, i).findViewById(R.id.app_image);
            // Compares the resource id the drawable was created from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals(Uri.fromFile(new File(folder.getRoot(), "a.txt")), tapThumbnail(activity, 0).getData());
    }

    @Test
    public void duplicateButtonsStartTheFinderForTheirKind() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String frag : new String[]{"pictures", "videos", "files"}) {
            // Each button is found by its tag, the same string findDuplicates forwards.
            activity.getWindow().getDecorView().findViewWithTag(frag).performClick();
            // The activity's own shadow records this start, because findDuplicates calls
            // startActivity on the activity.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(frag, intent.getStringExtra("frag"));
        }
    }
}
