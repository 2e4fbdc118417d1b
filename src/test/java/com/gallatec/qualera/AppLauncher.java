/*
 * Boots the app's launcher activity inside a Robolectric test that uses native graphics, writes
 * its visible texts to standard output and renders its window to a PNG. launch drives the run in
 * order: it starts the WebServiceStandIn server, resolves and sets up the activity, and idles the
 * main looper before reading the screen. printTexts walks the decor view's tree depth-first,
 * visiting children in index order.
 */
package com.gallatec.qualera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import webservice.WebServiceStandIn;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric with
 * the shipped assets and the web service stand-in, prints the texts on its screen and saves the screen as target/start-screen.png.
 * Left out of the test suite; run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The server is started before the activity is built, so any request the launcher sends
        // while it is being set up has something to answer it.
        WebServiceStandIn.start();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when no activity declares the MAIN/LAUNCHER
        // filter; this assertion gives a readable failure in that case instead of a
        // NullPointerException on getComponent.
        assertNotNull("the manifest names no launcher activity", intent);
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards runs posted callbacks, so texts filled in by delayed UI work are present when
        // the tree is read.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + launcher.getName());
        printTexts(root);

        // The bitmap takes the decor view's laid-out size, and the white fill makes areas the view
        // leaves transparent come out white in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "start-screen.png");
        // mkdirs creates target when it is absent, since FileOutputStream does not create parent
        // directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + file.getAbsolutePath());
        WebServiceStandIn.stop();
    }

    private static void printTexts(View view) {
        // Returning here also skips every descendant of an invisible or gone view, because the
        // child loop below is never reached.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts that are empty or contain only whitespace are skipped, and the rest are
            // printed trimmed, so "  Next " prints as "Next".
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
