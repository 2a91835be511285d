/*
 * Holds one shared AppState that the activity fills in (context, resources, screen size and flags)
 * and that helpers, sounds and sprites read back through getInstance. It also turns a message into
 * a toast or a dialog on that context. The context must be set before initialize runs or any
 * notice is shown.
 */
package com.jalbevex.numbermatchinggame;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import java.io.File;

/** The app-wide state that the activity and the game view share, and its player notices. */
public class AppState {
    private static AppState instance;

    public Context context;
    public Resources resources;
    public int screenWidth, screenHeight;
    public boolean networkReady;
    /** The app's own storage folder, ending in a separator. */
    public String externalDirPath;
    public String deviceModel;
    public boolean musicEnabled;
    public boolean verbose;

    /**
     * Created lazily on the first call, and synchronized so that two threads cannot each build
     * their own instance.
     */
    public static synchronized AppState getInstance() {
        if (instance == null)
            instance = new AppState();
        return instance;
    }

    public void initialize() {
        // getExternalFilesDir(null) gives the app's own folder, and mkdirs makes sure it exists
        // before any file is written there.
        File dir = context.getExternalFilesDir(null);
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        externalDirPath = dir.getAbsolutePath() + File.separator;
    }

    /** A short notice. */
    public void showErrorMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** A message with a close button. */
    public void showCloseMessage(String message) {
        new MessageDialog(context).show(false, 0, null, message, "[ 닫 기 ]");
    }

    /** A failure dialog. */
    public void showFailDialog(String message) {
        new MessageDialog(context).show(false, R.drawable.icon_stop, "실패", message, "[ 닫 기 ]");
    }
}
