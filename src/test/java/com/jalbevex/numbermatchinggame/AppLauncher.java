package com.jalbevex.numbermatchinggame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: starts the app in its host, Robolectric, as the launcher does, prints
 * what it shows, agrees to the terms and saves the main screen as target/main-screen.png.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent instead of being named here, so this follows
        // whichever activity the manifest marks as the launcher. setup runs create, start and
        // resume, and the cast requires that activity to be MainActivity.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup().get();
        // The latest dialog after setup should be the terms, which needs a sandbox where
        // agreed.dat does not exist yet.
        AlertDialog terms = GameTestBase.latestDialog();
        System.out.println("Started " + launch.getComponent().flattenToShortString()
                + "; it shows \"" + GameTestBase.title(terms) + "\" with \""
                + terms.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "\" and \""
                + terms.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "\"");
        GameTestBase.click(terms, "[ 동 의 ]");

        GameSurfaceView game = activity.gameSurface;
        Bitmap screen = Bitmap.createBitmap(game.screenWidth, game.screenHeight,
                Bitmap.Config.ARGB_8888);
        // drawFrame is called on this thread with a canvas over the bitmap, so the frame lands in
        // screen with no surface involved.
        game.renderThread.drawFrame(new Canvas(screen));
        // The path is relative to the working directory, which under Maven is the project folder
        // that contains target.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Agreed: the main screen (" + game.screenWidth + "x" + game.screenHeight
                + ", game view and banner in mainlayout: "
                + activity.mainLayout.getChildCount() + " views) is saved as target/main-screen.png");
    }
}
