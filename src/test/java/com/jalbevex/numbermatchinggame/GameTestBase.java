/*
 * Shared setup for the Robolectric tests. start launches MainActivity with or without the
 * agreement file already written. The static helpers read the shadow dialog stack, search a
 * dialog's views by type and text, click buttons and send touches, then run the paused main looper
 * so that posted work happens before the test checks. ExitTrap turns the app's exit call into a
 * recorded status.
 */
package com.jalbevex.numbermatchinggame;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

/** Starts MainActivity as the player meets it, and finds what the player sees. */
abstract class GameTestBase {
    /** Turns System.exit into an exception, remembering that it was asked for. */
    static class ExitTrap extends SecurityManager {
        /**
         * Null until an exit is asked for, then the status that was requested.
         */
        Integer status;

        /**
         * Allows every other permission, so installing this manager changes nothing but exit.
         */
        @Override
        public void checkPermission(Permission permission) { }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing stops the JVM from exiting, and the exception goes back to whatever code
            // called exit.
            throw new SecurityException("System.exit(" + status + ")");
        }
    }

    final ExitTrap exitTrap = new ExitTrap();

    @After
    public void removeExitTrap() {
        // Runs after every test, so a trap never outlives the test that set it.
        System.setSecurityManager(null);
    }

    void trapExit() {
        System.setSecurityManager(exitTrap);
    }

    static File dataFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
    }

    static ActivityController<MainActivity> start(boolean agreed) {
        // Writes a byte 1 at offset 0 of agreed.dat before the activity is built, so it starts as
        // if the terms were agreed. dataFile("") is the external files folder itself.
        if (agreed)
            Helpers.writeByte((byte) 1, dataFile("").getPath(), "agreed.dat", 0);
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static MainActivity launch(boolean agreed) {
        return start(agreed).get();
    }

    static void idle(int seconds) {
        // Advances the paused main looper's clock, running every task posted with a delay up to
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static CharSequence title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle();
    }

    /** The first view of the type in the dialog, buttons included, showing the text if given. */
    static <T extends View> T find(AlertDialog dialog, Class<T> type, String text) {
        return find(dialog.getWindow().getDecorView(), type, text);
    }

    static <T extends View> T find(View view, Class<T> type, String text) {
        // A text match needs the view to be a TextView, so pass text only with TextView types.
        if (type.isInstance(view) && (text == null
                || text.equals(((TextView) view).getText().toString())))
            return type.cast(view);
        // Searches depth-first with children in order, so the first match in layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static void click(AlertDialog dialog, String text) {
        TextView button = find(dialog, TextView.class, text);
        // Fails the test with the missing text as its message.
        assertNotNull(text, button);
        button.performClick();
        // Runs whatever the click posted, such as a new dialog, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(GameSurfaceView view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and the meta state is 0. The event goes straight
        // to onTouchEvent, with no dispatch.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Types into the round's guess field and presses "숫자 입력". */
    static void enter(AlertDialog round, String text) {
        find(round, EditText.class, null).setText(text);
        click(round, "숫자 입력");
    }

    /** A tap inside the start button, which stands right-aligned at 75 % of the height. */
    static void tapStartButton(GameSurfaceView view) {
        // 4 pixels in from the button's right edge and 4 below its top, so the point falls inside
        // the button.
        int x = view.screenWidth - view.percentOf(view.screenWidth, 5) - 4;
        int y = view.percentOf(view.screenHeight, 75) + 4;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Main screen, start button, the ad wait: the mode menu "게임 방식 선택". */
    static AlertDialog openMenu(MainActivity activity) {
        tapStartButton(activity.gameSurface);
        // Two seconds covers the ad wait, after which the menu is the latest dialog.
        idle(2);
        return latestDialog();
    }
}
