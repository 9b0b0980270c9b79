package com.velrimex.dorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: the app as the manifest starts it (VelriMex, then ActivityMain). Prints what the
 * main screen shows and draws it into target/main-screen.png (-Dstart.png=... to change).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppStartTest {

    @After
    public void emptyEngine() {
        AppRun.emptyEngine();
    }

    @Test
    public void start() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VelriMex);
        ActivityMain activity = AppRun.start();
        View root = activity.getWindow().getDecorView();

        StringBuilder shown = new StringBuilder();
        describe(root, shown, "");
        System.out.println("== Dorrato main screen ==\n" + shown);

        int width = root.getWidth();
        int height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/main-screen.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen drawn into " + png.getAbsolutePath() + " (" + width + "x" + height + ")");

        // The main screen holds the track group with its two empty tracks, and the track menu.
        assertSame(activity, ActivityMain.instance);
        assertEquals(2, TrackGroup.instance.tracks.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trackmenu_home).getVisibility());

        // The start opened the terms; their Accept stored the flag that keeps them closed later.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("TERMS_OF_SERVICE_INITED", false));
    }

    /** One line per shown view that says something: its class, id and text. */
    private static void describe(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        String id = view.getId() > 0 && view.getResources() != null ? name(view) : "";
        if ((text != null && text.length() > 0) || !id.isEmpty()) {
            out.append(indent).append(view.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id)
                    .append(text != null && text.length() > 0 ? " \"" + text.toString().replace('\n', ' ') + "\"" : "")
                    .append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, indent + "  ");
            }
        }
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
