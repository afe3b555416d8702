/*
 * Tests ResultActivity's duplicate scan for each "frag" kind, using files in a temporary folder
 * that is exposed before every test. Files get chosen content and modification times. The expected
 * groups show that equal content, not equal names, makes a pair, with the earlier file a labelled
 * Duplicate and b labelled Original. holdScans blocks AsyncTask.SERIAL_EXECUTOR with a latch to
 * catch the activity mid-scan, and drainScans waits until the queued work is done. Idling the main
 * looper then delivers the results to the views. Deletion, stop, destroy, back and the ad banner
 * are checked the same way.
 */
package com.briderel.storagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void serveFolder() {
        // Runs while the folder is still empty. Files written later in a test are still found, so
        // the folder is read when the scan runs.
        MediaProvider.serve(folder.getRoot());
    }

    private File file(String name, String content, long seconds) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Content decides what counts as a duplicate, so equal strings written here give equal
        // bytes.
        Files.write(file.toPath(), content.getBytes());
        file.setLastModified(seconds * 1000);
        return file;
    }

    private static ActivityController<ResultActivity> start(String frag) {
        // Returns a controller that has not been built yet, so each caller chooses how far to take
        // the lifecycle: setup for a running scan, or create alone to check the banner before
        // resume.
        return Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("frag", frag));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the view id shows text, for at most five seconds. */
    private static void waitFor(Activity activity, int id, String text) throws InterruptedException {
        // 250 passes of 20 ms make the five-second limit. On timeout the loop simply ends, so
        // callers must check the text again themselves.
        for (int i = 0; i < 250 && !text(activity.getWindow().getDecorView(), id).equals(text); i++) {
            Thread.sleep(20);
            // Idling applies updates the background scan posted. Sleeping alone would leave them
            // queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ResultActivity scan(String frag) throws InterruptedException {
        ResultActivity activity = start(frag).setup().get();
        waitFor(activity, R.id.tooltext, "Scanning completed");
        // Checked again so that a scan that never completes fails here, not in a later assertion.
        assertEquals("Scanning completed", text(activity.getWindow().getDecorView(), R.id.tooltext));
        return activity;
    }

    /** Every row as the adapter binds it, shown on screen or not. */
    private static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // View type 0 for every position, as in the single row layout these adapters use.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** Each row as its name and label. */
    private static List<String> groups(Activity activity) {
        List<String> groups = new ArrayList<>();
        for (View row : rows(activity)) {
            // Joined with a space, e.g. "a.png Duplicate".
            groups.add(text(row, R.id.app_name) + " " + text(row, R.id.status));
        }
        return groups;
    }

    /** Holds the AsyncTask queue, so that a scan stays running until the latch is counted down. */
    private static CountDownLatch holdScans() {
        CountDownLatch latch = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in submission order, so this blocking task keeps
        // every later task on it, the scan included, from starting until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException ignored) {
            }
        });
        return latch;
    }

    /** Waits until every task queued so far on the AsyncTask queue has run. */
    private static void drainScans() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        // On the serial queue this task runs only after every earlier one, so its countdown means
        // the background work is done. Results posted to the main thread still need an idle.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await();
    }

    @Test
    public void duplicatePicturesAreListedAsDuplicateThenOriginal() throws Exception {
        file("a.png", "same", 1000);
        file("b.png", "same", 2000);
        file("c.png", "other", 3000);
        ResultActivity activity = scan("pictures");
        // c.png has different content and is left out. The matching pair is listed Duplicate
        // first, then Original.
        assertEquals(Arrays.asList("a.png Duplicate", "b.png Original"), groups(activity));
        // All three files count as scanned, not just the pair, and the progress bar's maximum and
        // value both reach 3.
        assertEquals("Scanned :3 Pictures", text(activity.getWindow().getDecorView(), R.id.initial));
        assertEquals("Total Pictures: 3", text(activity.getWindow().getDecorView(), R.id.finalvalue));
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        assertEquals(3, progressBar.getMax());
        assertEquals(3, progressBar.getProgress());
        // The stop button is hidden once the scan has completed.
        assertEquals(View.GONE, activity.findViewById(R.id.pauserresume).getVisibility());
        // lbVisible is shown on the Original row only.
        assertEquals(View.VISIBLE, rows(activity).get(1).findViewById(R.id.lbVisible).getVisibility());
        assertEquals(View.GONE, rows(activity).get(0).findViewById(R.id.lbVisible).getVisibility());
    }

    @Test
    public void duplicateVideosAreFound() throws Exception {
        file("a.mp4", "same", 1000);
        file("b.mp4", "same", 2000);
        file("c.mp4", "other", 3000);
        ResultActivity activity = scan("videos");
        assertEquals(Arrays.asList("a.mp4 Duplicate", "b.mp4 Original"), groups(activity));
        assertEquals("Total videos: 3", text(activity.getWindow().getDecorView(), R.id.finalvalue));
    }

    @Test
    public void duplicateDocumentsGetTheIconOfTheirType() throws Exception {
        file("a.pdf", "same pdf", 1000);
        file("b.pdf", "same pdf", 2000);
        file("c.txt", "same text", 3000);
        file("d.txt", "same text", 4000);
        file("e.txt", "other text", 5000);
        ResultActivity activity = scan("files");
        // Five files are scanned across two types. The four rows are the pdf pair and the two
        // "same text" txt files, while e.txt has no match.
        assertEquals("Scanned :5 files", text(activity.getWindow().getDecorView(), R.id.initial));
        List<View> rows = rows(activity);
        assertEquals(4, rows.size());
        for (View row : rows) {
            // The app_size view's text ends in the file's extension, which picks the expected
            // icon. These are drawable.pdf and drawable.txt, not the icons the main document list
            // uses.
            int icon = text(row, R.id.app_size).endsWith(".pdf") ? R.drawable.pdf : R.drawable.txt;
            assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.app_image)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void noDuplicatesShowsTheResultMessage() throws Exception {
        file("a.png", "one", 1000);
        file("b.png", "two", 2000);
        ResultActivity activity = scan("pictures");
        // Two files with different content form no group, so the list is empty and the result view
        // is made visible.
        assertEquals(0, rows(activity).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result).getVisibility());
    }

    /** Ticks the row, presses delete and answers Yes. */
    private static void deleteRow(ResultActivity activity, View row) {
        row.findViewById(R.id.checkobox).performClick();
        activity.findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // "( 1)" is the number of ticked rows, so exactly one tick must be on when delete is
        // pressed.
        assertEquals("Are you sure want to delete ( 1) this File", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that the refreshed list is in place before the caller reads rows again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteToastsWithoutTicksAndDeletesTheTickedFile() throws Exception {
        File duplicate = file("a.png", "same", 1000);
        File original = file("b.png", "same", 2000);
        ResultActivity activity = scan("pictures");
        View checkBox = rows(activity).get(0).findViewById(R.id.checkobox);
        // The two clicks tick and then untick, so the delete below finds nothing ticked and only
        // shows a toast.
        checkBox.performClick();
        checkBox.performClick();
        activity.findViewById(R.id.delete).performClick();
        assertEquals("Please select any File to Delete", ShadowToast.getTextOfLatestToast());
        deleteRow(activity, rows(activity).get(0));
        // Only the ticked duplicate is removed from disk, and its row leaves the list while the
        // Original row stays.
        assertFalse(duplicate.exists());
        assertTrue(original.exists());
        assertEquals(Arrays.asList("b.png Original"), groups(activity));
    }

    @Test
    public void deleteAgainWithoutTicksDeletesNothing() throws Exception {
        file("a.png", "same", 1000);
        File original = file("b.png", "same", 2000);
        ResultActivity activity = scan("pictures");
        deleteRow(activity, rows(activity).get(0));
        // The confirmation from the first delete is kept to prove the second press opens no new
        // dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.delete).performClick();
        // The latest dialog is still the earlier one, so the tick used for the first delete no
        // longer counts, and the second press only toasts.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Please select any File to Delete", ShadowToast.getTextOfLatestToast());
        assertTrue(original.exists());
    }

    @Test
    public void stopEndsTheScan() throws Exception {
        file("a.png", "same", 1000);
        file("b.png", "same", 2000);
        // The scan is queued behind the held task, so the stop click below lands before the scan
        // has started.
        CountDownLatch hold = holdScans();
        ResultActivity activity = start("pictures").setup().get();
        activity.findViewById(R.id.pauserresume).performClick();
        hold.countDown();
        drainScans();
        shadowOf(Looper.getMainLooper()).idle();
        // Once released, the scan ends on the stop: the status reads "Scanning Stop", the button
        // is hidden, and no group is listed even though a and b match.
        assertEquals("Scanning Stop", text(activity.getWindow().getDecorView(), R.id.tooltext));
        assertEquals(View.GONE, activity.findViewById(R.id.pauserresume).getVisibility());
        assertEquals(0, rows(activity).size());
    }

    @Test
    public void groupsReachTheListOnlyOnTheMainThread() throws Exception {
        file("a.png", "same", 1000);
        file("b.png", "same", 2000);
        CountDownLatch hold = holdScans();
        RecyclerView list = start("pictures").setup().get().findViewById(R.id.recyclerview);
        hold.countDown();
        drainScans();
        // The background work has finished but the adapter is still empty, so results reach it
        // only through the main looper.
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The two rows are the matching pair a and b.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void destroyCancelsTheScan() throws Exception {
        file("a.png", "same", 1000);
        file("b.png", "same", 2000);
        CountDownLatch hold = holdScans();
        ActivityController<ResultActivity> controller = start("pictures").setup();
        // Destroyed while the scan is still held, so when the scan does run, its results must not
        // reach the list.
        controller.pause().stop().destroy();
        hold.countDown();
        drainScans();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) controller.get().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void backAsksDuringAScanAndClosesAtOnceAfter() throws Exception {
        CountDownLatch hold = holdScans();
        // The finally block releases the queue even if an assertion fails. Otherwise the second
        // scan below, queued behind the held task, would never run.
        try {
            ResultActivity scanning = start("pictures").setup().get();
            scanning.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Scanning in process, are you sure want to exit.", text(dialog.getWindow().getDecorView(), android.R.id.message));
            // Showing the dialog does not finish the activity; only the Yes button does.
            assertFalse(scanning.isFinishing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(scanning.isFinishing());
        } finally {
            hold.countDown();
        }
        // A second activity runs a full scan, and once it is done the back image closes the screen
        // without asking.
        ResultActivity done = scan("pictures");
        done.findViewById(R.id.img_back).performClick();

        assertTrue(done.isFinishing());
    }

    @Test
    public void bannerShowsOnceAnAdHasLoaded() {
        // With create alone, the banner starts hidden because no load result has arrived yet.
        ActivityController<ResultActivity> controller = start("pictures").create();
        assertEquals(View.GONE, controller.get().findViewById(R.id.adView).getVisibility());
        controller.start().resume().visible();
        // Runs the work posted while the activity resumed, after which the banner must be visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.adView).getVisibility());
    }
}
