/*
 * Walks the first run from the splash screen to the main screen under native graphics, so views
 * really draw into bitmaps. Accepting the terms finishes the splash, and the intent it started
 * builds MainActivity. Each of the four tabs is then selected in order, and its visible fragment
 * is checked and pictured. show renders a view at a fixed 1080 by 2160 size, writes it as a PNG
 * and prints its visible texts through JobSteps.collectTexts.
 */
package com.sollelia.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sollelia.R;
import com.sollelia.ServerTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, as a person meets it: the splash screen with the terms popup on a first run, the
 * terms accepted, then MainActivity with each bottom tab opened once. It is also the README's
 * start command: it saves a picture of each screen under target/screens and prints what each
 * showed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends ServerTestBase {

    @Test
    public void firstRunAcceptsTheTermsAndOpensEachMainTab() throws Exception {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertTrue("terms popup on a first run", first.popupWindow != null && first.popupWindow.isShowing());
        show(first.popupWindow.getContentView(), "01-terms");

        first.popupWindow.getContentView().findViewById(R.id.btn_skip).performClick();
        // Four seconds of virtual looper time let the delayed hand-over from the splash run before
        // the started intent is read.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String[] tabs = {"home", "community", "shop", "mine"};
        // Indexes 0 to 3 follow the tabs array, so the pictures are named 02-home through 05-mine,
        // after 01-terms.
        for (int i = 0; i < tabs.length; i++) {
            main.onTabSelected(i);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Fragment shown = visibleFragment(main);
            assertTrue(tabs[i] + " tab shows a fragment", shown != null);
            System.out.println("tab " + i + " (" + tabs[i] + "): " + shown.getClass().getSimpleName());
            show(main.getWindow().getDecorView(), "0" + (i + 2) + "-" + tabs[i]);
        }
    }

    /**
     * Returns the first visible fragment the manager holds, or null when none is visible, which
     * makes that tab's assertion fail.
     */
    private static Fragment visibleFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** Saves a picture of the view under target/screens and prints the texts it shows. */
    public static void show(View view, String name) throws Exception {
        int width = 1080;
        int height = 2160;
        // EXACTLY specs force the full size even on a view that was never attached to a window,
        // such as the popup's content.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs creates the folder on first use; a later run with the same name overwrites the
        // PNG.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        JobSteps.collectTexts(view, texts);
        System.out.println("screen " + name + ": " + String.join(" | ", texts));
    }
}
