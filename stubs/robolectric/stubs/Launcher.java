/*
 * The host's part of a start under Robolectric, run by the README's start command, not by its test
 * command. It serves the files of the folder -Dmedia through the MediaStore stand-in, installs one
 * launchable package per file of the folder -Dpackages (named after the file, whose length is its size),
 * starts MainActivity, clicks the views named in -Dclicks (comma-separated: a text, a description or
 * an id name; a row's text ticks its checkbox; dialog buttons too), following any activity started,
 * prints the texts on screen after each click and saves the last screen as the PNG -Dpng.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderel.storagemanager.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Installed packages get uids counting up from 10001 in listing order, and an icon of one colour
 * taken from the name's hash. After start and after each click, settle idles the main looper,
 * pushes any activity started in this app's own package onto a stack of screens, pops finished
 * ones, and stops once ten reads 100 ms apart give the same texts. Searches and text dumps use the
 * newest dialog that is showing, or else the top screen. A toast is printed only when it differs
 * from the last one printed. A click on a name that matches no shown view throws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageStatsShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private final Deque<Activity> screens = new ArrayDeque<>();
    private Object toast;

    /** Installs file as a launchable package of its name, with the given uid and flags. */
    public static void install(File file, int uid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = file.getName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = file.getName();
        info.applicationInfo.nonLocalizedLabel = file.getName();
        info.applicationInfo.sourceDir = file.getPath();
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFF000000 | file.getName().hashCode());
        packageManager.setApplicationIcon(file.getName(), new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon));
        ComponentName main = new ComponentName(file.getName(), file.getName() + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void start() throws Exception {
        MediaProvider.serve(new File(System.getProperty("media", ".")));
        File[] packages = System.getProperty("packages") == null ? null : new File(System.getProperty("packages")).listFiles(File::isFile);
        for (int i = 0; packages != null && i < packages.length; i++) {
            install(packages[i], 10001 + i, 0);
        }
        screens.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        settle();
        print("start");
        for (String name : System.getProperty("clicks", "").split(",")) {
            if (!name.trim().isEmpty()) {
                click(name.trim());
                settle();
                print(name.trim());
            }
        }
        View root = screens.peek().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screens.peek().getWindow().getDecorView();
    }

    private void click(String name) {
        View view = find(root(), name);
        if (view == null) {
            throw new IllegalArgumentException("Nothing on screen is called " + name);
        }
        View row = view;
        while (!view.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        View checkBox = view.isClickable() ? null : find(row, null);
        (checkBox != null ? checkBox : view).performClick();
    }

    /** The first shown view called name, or with a null name the first checkbox. */
    private View find(View view, String name) {
        if (!view.isShown()) {
            return null;
        }
        if (name == null ? view instanceof CheckBox : name.equals(view instanceof TextView ? ((TextView) view).getText().toString() : null)
                || name.equals(String.valueOf(view.getContentDescription()))
                || view.getId() > 0 && name.equals(view.getResources().getResourceEntryName(view.getId()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the screen stays the same for a second, following started activities. */
    private void settle() throws Exception {
        String last = null;
        for (int same = 0; same < 10; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            }
            while (screens.size() > 1 && screens.peek().isFinishing()) {
                screens.pop();
            }
            String now = texts(root(), new StringBuilder()).toString();
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
    }

    private StringBuilder texts(View view, StringBuilder out) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private void print(String click) {
        System.out.println("== " + click + " (" + screens.peek().getClass().getSimpleName() + ")");
        System.out.print(texts(root(), new StringBuilder()));
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
