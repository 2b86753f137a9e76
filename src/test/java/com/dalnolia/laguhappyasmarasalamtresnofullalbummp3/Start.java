/*
 * Resolves the launcher activities through the package manager, builds the chosen one with
 * Robolectric and drains pending work. It then reads the toolbar title, the list rows and any
 * player text views, and renders the decor view into a bitmap. Native graphics mode lets the drawn
 * bitmap hold real pixels.
 */
package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host: opens a MAIN/LAUNCHER activity of the manifest (-Dplayer=its name,
 * the first one when none is given), prints what its screen shows and writes a PNG of its window
 * under target/. The README's start command runs it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        AppHost host = new AppHost();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName());
        // An empty property makes the suffix just ".", which no class name ends with, so the first
        // launcher activity is kept.
        String wanted = System.getProperty("player", "");
        String name = null;
        for (ResolveInfo info : host.app.getPackageManager().queryIntentActivities(launcher, 0))
        {
            // The first resolved activity is taken at once, and any later one whose name ends in
            // "." plus the wanted name replaces it; with several matches the last one wins, and
            // with none the first stays.
            if (name == null || info.activityInfo.name.endsWith("." + wanted))
            {
                name = info.activityInfo.name;
            }
        }
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        host.settle();
        // Runs the tasks still queued on the main looper, so posted work such as list layout has
        // run before the rows and window size are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + name);
        System.out.println("Toolbar title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Only rows the RecyclerView has attached as children are printed, and each child is cast
        // to TextView.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            System.out.println("Row " + (i + 1) + ": " + ((TextView) list.getChildAt(i)).getText());
        }
        for (int id : new int[] { R.id.track_title, R.id.time_current, R.id.time_total })
        {
            TextView text = activity.findViewById(id);
            // A screen without the player views skips them.
            if (text != null)
            {
                System.out.println("Player " + activity.getResources().getResourceEntryName(id) + ": " + text.getText());
            }
        }
        View window = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view, and createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Keeps only the simple class name: a name ending in .Audioplayer_1606714932_b7019e7267
        // gives target/Audioplayer_1606714932_b7019e7267.png, and the target directory must
        // already exist.
        String png = "target/" + name.substring(name.lastIndexOf('.') + 1) + ".png";
        try (OutputStream out = new FileOutputStream(png))
        {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png);
    }
}
