/*
 * Launches the app in a fresh simulated system, waits for the screen to settle, prints the
 * activity class on top (and whether a dialog shows), and writes a screenshot. Native graphics
 * mode makes the drawn views render real pixels.
 */
package com.melsalia.sp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): runs the app from its launcher screen against the backend
 * replacement until it settles, prints the screen and writes a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AndroidSystem system = new AndroidSystem();
        system.launch();
        // Waits until no new screen or progress dialog has appeared for 3 s, for at most 60 s.
        Activity screen = system.settle(60000);
        // The screenshot system property overrides the output path.
        File png = new File(System.getProperty("screenshot", "target/screenshot.png"));
        system.screenshot(png);
        System.out.println("On screen: " + (screen == null ? "nothing (the app closed)" : screen.getClass().getName())
                + (system.dialog() != null ? " with a dialog" : ""));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
