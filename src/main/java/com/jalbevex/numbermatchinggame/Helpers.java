/*
 * Gathers stateless helpers and the small classes the UI is built from. The helpers cover int and
 * byte reads and writes at file offsets, text trimming, lenient parsing, random numbers, and
 * device and permission queries. ActionHandler pairs a listener with an ArgumentBundle of
 * arguments, and DelayedTask, ActionButton and NumberInput each fill slot 0 of that bundle and
 * invoke it from a timer, a click or an editor action. InfoCard renders a title as HTML in a
 * WebView, and LocalizedText stores the text lines that sprites draw.
 */
package com.jalbevex.numbermatchinggame;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Random;

/**
 * Static helpers for files, text, numbers and the device, and the small classes the game builds
 * its popups and handlers from.
 */
public class Helpers {
    /** Turned off by MainActivity for the device models it lists. */
    public static boolean deviceCheckEnabled = true;
    /**
     * One shared generator, used by calls that give neither a generator nor a seed.
     */
    private static final Random RANDOM = new Random();

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /** Reads the int stored at offset in the file; -1 when it cannot be read. */
    public static int readInt(String path, long offset) {
        // Opened read-only. readInt reads four big-endian bytes, so a missing file, or a file
        // shorter than offset + 4, throws and gives -1.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(offset);
            return file.readInt();
        }
        catch(Exception e) { e.printStackTrace(); }
        return -1;
    }

    /** Writes value at offset in dir + name. Returns the bytes written, or -1 on failure. */
    public static int writeInt(int value, String dir, String name, long offset) {
        // ByteBuffer's default big-endian order matches RandomAccessFile.readInt, so readInt(path,
        // offset) reads the value back.
        return write(ByteBuffer.allocate(4).putInt(value).array(), dir, name, offset);
    }

    /** Writes one byte at offset in dir + name. Returns the bytes written, or -1 on failure. */
    public static int writeByte(byte value, String dir, String name, long offset) {
        return write(new byte[] { value }, dir, name, offset);
    }

    private static int write(byte[] bytes, String dir, String name, long offset) {
        // Mode "rw" creates a missing file, and writing past the end grows it. A missing folder
        // makes the open throw, which gives -1.
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw")) {
            file.seek(offset);
            file.write(bytes);
            return bytes.length;
        }
        catch(Exception e) { e.printStackTrace(); }
        return -1;
    }

    /** Judges the result of writeInt or writeByte. */
    public static boolean succeeded(int result) {
        // write returns 4 or 1 on success and -1 on failure, so any positive count means the bytes
        // were written.
        return result > 0;
    }

    public static String trim(String text) {
        // Null passes through instead of throwing.
        return text == null ? null : text.trim();
    }

    public static boolean isBlank(String text) {
        // Whitespace-only text counts as blank, so "  " is blank while " a " is not.
        return text == null || text.trim().isEmpty();
    }

    public static boolean hasText(String text) {
        return !isBlank(text);
    }

    /** Parses a whole number; text that is no number gives -1 instead of an exception. */
    public static int parseInt(String text) {
        try {
            // Null, empty text, "12a" and values beyond the int range all throw
            // NumberFormatException and give -1. " 12" fails too, because Integer.parseInt does
            // not trim.
            return Integer.parseInt(text);
        }
        catch(Exception e) {
            return -1;
        }
    }

    /** A number from min up to, but not including, maxExclusive, from random or a seeded one. */
    public static int randomInt(Random random, Long seed, int min, int maxExclusive) {
        // A given random wins, and the seed is then ignored. A seed builds a fresh Random on every
        // call, so the same seed, min and max always give the same number.
        if (random == null)
            random = seed == null ? RANDOM : new Random(seed);
        // nextInt needs a positive bound, so maxExclusive must be greater than min. For min 3 and
        // maxExclusive 7, the result is 3 plus 0 to 3, that is 3 to 6.
        return min + random.nextInt(maxExclusive - min);
    }

    /** "Maker MODEL", the maker's name capitalised, as in "Samsung SM-G935S". */
    public static String deviceModel() {
        String maker = Build.MANUFACTURER;
        if (isBlank(maker))
            return Build.MODEL;
        // Only the first letter is raised and the rest of the maker keeps its case, so maker "abc"
        // and model "X1" give "Abc X1".
        return Character.toUpperCase(maker.charAt(0)) + maker.substring(1) + " " + Build.MODEL;
    }

    /** The permissions of the list that the app has not been granted yet. */
    public static String[] missingPermissions(String[] permissions) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            // Reads the shared AppState context, so AppState.context must be set first.
            // Context.checkSelfPermission needs API 23 or later.
            if (AppState.getInstance().context.checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        // Gives an empty array, never null, when every permission is granted.
        return missing.toArray(new String[0]);
    }

    /** An indexed list of values that grows as slots are put. */
    public static class ArgumentBundle<T> {
        private final ArrayList<T> items = new ArrayList<T>();

        public void put(int index, T value) {
            // Pads with nulls up to index, so put(2, v) on an empty bundle leaves [null, null, v].
            // A negative index skips the loop and makes set throw.
            while (items.size() <= index)
                items.add(null);
            items.set(index, value);
        }

        public void put(T value) {
            put(0, value);
        }

        public T get(int index) {
            // Nothing is padded here, so an index at or past size throws
            // IndexOutOfBoundsException.
            return items.get(index);
        }

        public void add(T value) {
            // Appends after the last slot, whatever slots put has filled.
            items.add(value);
        }

        public void remove(T value) {
            // Removes only the first item equal to value.
            items.remove(value);
        }

        /** The item at the cursor, moving the cursor on; null at the end. */
        public T next(Cursor cursor) {
            // The cursor belongs to the caller, so several walks can run over one bundle at once,
            // and a new Cursor starts at 0.
            if (cursor.index >= items.size())
                return null;
            // The post-increment returns the current item and leaves the cursor on the next one,
            // so after item 0 is read the index is 1.
            return items.get(cursor.index++);
        }

        public ArgumentBundle<T> copy() {
            ArgumentBundle<T> copy = new ArgumentBundle<T>();
            // A shallow copy: the new bundle has its own list but shares the same item objects.
            copy.items.addAll(items);
            return copy;
        }

        public void clear() {
            items.clear();
        }
    }

    public static class Cursor {
        /**
         * Index of the item that ArgumentBundle.next will return next.
         */
        public int index;
    }

    public interface ActionListener {
        void onAction(ArgumentBundle<Object> args);
    }

    /** A listener with the arguments it is called with. */
    public static class ActionHandler {
        public ArgumentBundle<Object> args;
        public ActionListener listener;

        /**
         * With no listener this does nothing. args may be null and is passed on as it is.
         */
        public void invoke() {
            if (listener != null)
                listener.onAction(args);
        }

        public void dismiss() {
            // Dropping both references makes any later invoke do nothing.
            listener = null;
            args = null;
        }
    }

    /** Invokes its handler on the main thread after a delay, with itself in slot 0. */
    public static class DelayedTask implements Runnable {
        public ActionHandler handler;
        /**
         * Bound to the main looper, so run always happens on the UI thread, whichever thread
         * called runAfter.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public void runAfter(long delayMillis) {
            // handler must be set before this call. Slot 0 gets this task so that the listener can
            // dismiss it or start it again, while other slots keep what the caller put.
            if (handler.args == null)
                handler.args = new ArgumentBundle<Object>();
            handler.args.put(0, this);
            mainHandler.postDelayed(this, delayMillis);
        }

        @Override
        public void run() {
            handler.invoke();
        }

        public void dismiss() {
            // Cancels a pending run first, so a dismissed task never fires its old handler.
            mainHandler.removeCallbacks(this);
            if (handler != null) {
                handler.dismiss();
                handler = null;
            }
        }
    }

    /** A button that invokes the handler it holds when clicked. */
    public static class ActionButton {
        public Button view;
        public ActionHandler handler;

        public ActionButton(Activity activity, String text) {
            view = new Button(activity);
            view.setText(text);
        }

        public void attach() {
            // The listener reads handler at click time, so handler can be set or replaced after
            // attach. Without attach, a click does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler != null)
                        handler.invoke();
                }
            });
        }
    }

    /** A field for whole numbers whose done or enter key sends the trimmed text in slot 0. */
    public static class NumberInput {
        public ActionHandler submitHandler;
        private final EditText editText;

        public NumberInput(EditText editText) {
            this.editText = editText;
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A hardware enter key counts only on key down, so one press does not submit
                    // twice.
                    boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN;
                    // Returning false leaves any other action to default handling.
                    if (actionId != EditorInfo.IME_ACTION_DONE && !enter)
                        return false;
                    if (submitHandler != null) {
                        if (submitHandler.args == null)
                            submitHandler.args = new ArgumentBundle<Object>();
                        // Overwrites slot 0 on each submit, and slots set by the caller stay as
                        // they are.
                        submitHandler.args.put(0, trim(v.getText().toString()));
                        submitHandler.invoke();
                    }
                    // Reports the action as handled even when no handler is set.
                    return true;
                }
            });
        }

        /** Lets only the digits of what is typed or set into the field. */
        public void attachFilter() {
            editText.setFilters(new InputFilter[] { new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
                    // Looks only at the part being inserted. The text already in the field (dest)
                    // is not checked.
                    StringBuilder digits = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        if (source.charAt(i) >= '0' && source.charAt(i) <= '9')
                            digits.append(source.charAt(i));
                    }
                    // Returning null accepts the input unchanged; otherwise the digits replace it,
                    // so pasting "1a2" inserts "12" and "-5" inserts "5".
                    return digits.length() == end - start ? null : digits;
                }
            } });
        }
    }

    /** A card of one centred title, drawn as HTML in a WebView with CSS values. */
    public static class InfoCard {
        public WebView view;
        public String title, bgColor, textColor;
        private String fontSize, fontWeight;
        /**
         * Read only when bgColor is null.
         */
        private int[] bgRgb;

        public InfoCard(Activity activity) {
            view = new WebView(activity);
        }

        /** bgRgb (slot 0 blue, 1 green, 2 red) is the background while bgColor is null. */
        public void setStyle(String fontSize, String textColor, String bgColor, String fontWeight,
                             String title, int[] bgRgb) {
            this.fontSize = fontSize;
            this.textColor = textColor;
            this.bgColor = bgColor;
            this.fontWeight = fontWeight;
            this.title = title;
            this.bgRgb = bgRgb;
            render();
        }

        public void render() {
            // The array is read in reverse, so {10, 20, 30} gives "rgb(30,20,10)". When bgColor is
            // null, setStyle must have been given a non-null bgRgb.
            String background = bgColor != null ? bgColor
                    : "rgb(" + bgRgb[2] + "," + bgRgb[1] + "," + bgRgb[0] + ")";
            // Each value goes straight into the inline style, so each must be a complete CSS value
            // such as "18px" or "bold".
            String html = "<html><body style=\"margin:0;text-align:center;background-color:"
                    + background + ";color:" + textColor + ";font-size:" + fontSize
                    + ";font-weight:" + fontWeight + "\">" + title + "</body></html>";
            // With a null base URL and a null history URL, the page loads as about:blank.
            view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    /** Lines of text by key: key 0 holds the text given to the constructor. */
    public static class LocalizedText extends ArgumentBundle<String> {
        public LocalizedText(String text) {
            // More lines can be added with put or add. SpriteScene draws the bundle slot by slot,
            // one line per slot.
            put(0, text);
        }
    }
}
