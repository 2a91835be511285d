/*
 * Runs a number-guessing game on a SurfaceView: a render thread draws z-sorted sprites while the
 * UI thread handles touches, and both lock on the shared surface holder. The start button on the
 * background sprite opens a loading popup, then a mode menu, and `startGame` builds a popup with
 * the hidden-number card, status texts, an input field and buttons. Guesses reach `submitGuess`
 * through an `ArgumentBundle` whose slots hold the guess text and the widgets it updates. Round
 * state lives in fields reset by `startGame`. The best score and highest stage are stored as small
 * files under `state.externalDirPath`.
 */
package com.jalbevex.numbermatchinggame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.text.InputType;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalbevex.numbermatchinggame.Helpers.ActionButton;
import com.jalbevex.numbermatchinggame.Helpers.ActionHandler;
import com.jalbevex.numbermatchinggame.Helpers.ActionListener;
import com.jalbevex.numbermatchinggame.Helpers.ArgumentBundle;
import com.jalbevex.numbermatchinggame.Helpers.Cursor;
import com.jalbevex.numbermatchinggame.Helpers.DelayedTask;
import com.jalbevex.numbermatchinggame.Helpers.InfoCard;
import com.jalbevex.numbermatchinggame.Helpers.LocalizedText;
import com.jalbevex.numbermatchinggame.Helpers.NumberInput;

/**
 * Owns the sprite lists, the render thread and the game state. `showMainMenu` must run before the
 * surface is created so that `renderThread` exists when `surfaceCreated` starts it.
 */
public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    AppState state;
    MainActivity activity;
    int screenWidth, screenHeight;
    /**
     * Shared stop flag for the render loop; the outer class and `RenderThread` both read and write
     * it, and `pauseGame` clears it to end the thread.
     */
    boolean running = true;
    public RenderThread renderThread;
    private SurfaceHolder surfaceHolder;
    /**
     * Sprites in draw order, rebuilt by `sortSpritesByZ` in ascending `spriteZ`; `drawFrame` walks
     * it with `renderIterator` and removes finished sprites from it.
     */
    ArgumentBundle<SpriteScene.Sprite> spriteList;
    Cursor renderIterator;
    /**
     * Sprites in hit-test order, ascending `touchZ`; `onTouchEvent` takes the first sprite
     * containing the touch point, so a lower `touchZ` gets the touch before the background's 10.
     */
    ArgumentBundle<SpriteScene.Sprite> touchList;
    Cursor touchIterator;
    SpriteScene.Sprite background;
    ViewFactory viewFactory;
    /**
     * The popup currently on screen for the game or menu; each flow dismisses it and sets it to
     * null before opening another, so only one stays tracked.
     */
    PopupDialog currentPopup;
    String message;

    /**
     * Current stage; 0 marks a user-configured game, 1 and up drive the range (100 times stage),
     * the rank colour and the badge.
     */
    int stage;
    /**
     * Total of the per-round scores in a stage run; reset to 0 when a new run or a user game
     * starts and compared against the stored best at game over.
     */
    int score;
    SoundPlayer correctSound, wrongSound, gameStartSound, cheerSound;

    /**
     * Per-round state set by `startGame`: the secret number, the inclusive guess range, the
     * attempt limit, the attempts used and the previous guess (-1 before the first guess).
     */
    int targetNumber, minNumber, maxNumber, maxAttempts, attemptCount, lastGuess;
    /**
     * Guesses in order, with -1 marking empty slots; the array is reused when it already has at
     * least `maxAttempts` entries.
     */
    int[] guessHistory;
    /**
     * One colour per rank index from `stageRankIndex`, 21 entries for indices 0 to 20.
     */
    int[] rankColors;

    /**
     * Records the display size in both this view and the shared `AppState`, then builds the
     * background sprite that later carries the start button. Any exception is printed and leaves
     * the remaining fields unset.
     */
    public GameSurfaceView(Context context, MainActivity parent) {
        super(context);
        try {
            surfaceHolder = this.getHolder();
            surfaceHolder.addCallback(this);
            state = AppState.getInstance();
            state.resources = context.getResources();
            // The full display size is used for every percentage-based position, so sprites scale
            // with the screen.
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            state.screenWidth = screenWidth = size.x;
            state.screenHeight = screenHeight = size.y;
            state.networkReady = true;

            activity = parent;
            renderIterator = new Cursor();
            touchIterator = new Cursor();
            spriteList = new ArgumentBundle<SpriteScene.Sprite>();
            touchList = new ArgumentBundle<SpriteScene.Sprite>();
            // The background covers the full screen and joins both lists; its `touchZ` of 10
            // places it after lower-z sprites in hit testing, so buttons on top of it get touches
            // first.
            background = new SpriteScene.Sprite(R.drawable.bg, screenWidth, screenHeight);
            background.attachTo(spriteList, touchList);
            background.touchZ = 10;
            background.setBorder(4.0F, Color.GRAY);
            background.title = new LocalizedText("랜덤 숫자 맞추기 게임");
            background.title.put(1, "Random number matching game");
            background.title.put(2, "ver1.04");
            // Puts the title text at 5% of the width and 80% of the height; on a 1080 by 1920
            // screen that is (54, 1536).
            background.posX = percentOf(screenWidth, 5);
            background.posY = percentOf(screenHeight,80);
            spriteList.add(background);

            viewFactory = new ViewFactory();
            rankColors = buildRankColors();
        }
        catch(Exception e) { e.printStackTrace(); }
    }



    /**
     * Switches the field to a signed decimal number keyboard; a null field is ignored.
     */
    void setNumericInput(EditText editText) {
        if(editText != null) {
            try {
                editText.setInputType(
                        InputType.TYPE_CLASS_NUMBER |
                        InputType.TYPE_NUMBER_FLAG_SIGNED |
                        InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            catch(Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Stores the highest stage reached, so the menu can offer to resume from it. A `level` of 0
     * means the current stage. Only values above 1 are written, and only when the file is missing
     * or holds a lower value: with 5 stored, level 4 leaves it and level 7 writes 7.
     */
    void saveStage(int level) {
        try {
            if(level == 0)
                level = stage;
            if (level > 1) {
                if (Helpers.fileExists(state.externalDirPath + "lststg.dat")) {
                    int lastStage = Helpers.readInt(state.externalDirPath + "lststg.dat", 0);
                    // Equal or lower stages keep the stored record.
                    if (level > lastStage)
                        Helpers.writeInt(level, state.externalDirPath, "lststg.dat", 0);
                }
                else Helpers.writeInt(level, state.externalDirPath, "lststg.dat", 0);
            }
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * At game over with a positive score, compares the score with the stored best. When the score
     * is a new record, shows a congratulation popup with the old and new scores, plays the cheer
     * sound and updates the best-score label passed in.
     */
    void showScoreDialog(TextView scoreView) {
        try {
            if (score > 0) {
                int maxScore = 0;
                boolean updated = false;
                // An existing file only counts as updated when the write succeeds and the new
                // score is strictly higher; a tie leaves the record alone.
                if (Helpers.fileExists(state.externalDirPath + "mxscr.dat")) {
                    maxScore = Helpers.readInt(state.externalDirPath + "mxscr.dat", 0);
                    if (score > maxScore)
                        updated = Helpers.succeeded(
                                Helpers.writeInt(score, state.externalDirPath, "mxscr.dat", 0));
                } else {
                    // With no file yet, any positive score is the first record, and the popup
                    // shows the old score as 0.
                    Helpers.writeInt(score, state.externalDirPath, "mxscr.dat", 0);
                    maxScore = 0;
                    updated = true;
                }
                if (updated) {
                    new PopupDialog(activity).show(
                            false, 0,null,
                            "[ 닫 기 ]", null, null,
                            new View[]{
                                    viewFactory.createImageView(R.drawable.cheer),
                                    viewFactory.createTextView(
                                            "축하합니다!!\n신기록을 세웠습니다!!\n\n* 기존 점수: " +
                                                    maxScore + "점\n\n* 신기록 점수: " + score + "점")
                            });
                    if (cheerSound != null)
                        cheerSound.play(false);
                    if (scoreView != null)
                        scoreView.setText("[ 최고 기록: " + score + "점 ]");
                }
            }
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns the bundle entry at `index`, or null when the bundle is null or the lookup throws,
     * so callers cast without checking first.
     */
    Object getArg(ArgumentBundle<Object> args, int index) {
        if(args != null) {
            try { return args.get(index); }
            catch(Exception e) { e.printStackTrace(); }
            return null;
        }
        return null;
    }

    /**
     * Handles one guess. The bundle holds the guess text in slot 0, the input field in 1, the
     * last-guess, attempt and feedback texts in 2 to 4, the info card in 5, the next-stage button
     * in 6, the best-score text in 7, the custom-game flag in 8 and the submit button view in 9.
     * An out-of-range guess is rejected without using an attempt.
     */
    void submitGuess(ArgumentBundle<Object> args) {
        try {
            final String guessText = Helpers.trim((String)getArg(args, 0));
            EditText editInput = (EditText)getArg(args, 1);
            int guessNum = Helpers.parseInt(guessText);
            // Both bounds are inclusive; in a stage-3 game the range is 0 to 300, so 301 is
            // rejected here and the counters stay unchanged.
            if(guessNum < minNumber || guessNum > maxNumber) {
                // Reopens the keyboard after 300 ms rather than at once. The listener expects slot
                // 0 to hold the task itself, so it can dismiss it, while slot 1 is filled here
                // with the field.
                DelayedTask delayInputFocus = new DelayedTask();
                delayInputFocus.handler = new ActionHandler();
                delayInputFocus.handler.args = new ArgumentBundle<Object>();
                delayInputFocus.handler.args.put(1, editInput);
                delayInputFocus.handler.listener = new ActionListener() {
                    @Override
                    public void onAction(ArgumentBundle<Object> args) {
                        try {
                            DelayedTask delayedTask = (DelayedTask)getArg(args, 0);
                            EditText editInput = (EditText)getArg(args, 1);
                            activity.showKeyboard(editInput);
                            delayedTask.dismiss();
                        }
                        catch(Exception e) { e.printStackTrace(); }
                    }
                };
                delayInputFocus.runAfter(300);
                state.showErrorMessage(
                        "입력 취소: 범위를 벗어난 잘못된 숫자가 입력되었습니다");
                return;
            }
            TextView textLastGuess = (TextView)getArg(args, 2);
            TextView textAttempt = (TextView)getArg(args, 3);
            TextView textFeedback = (TextView)getArg(args, 4);
            InfoCard infoCard = (InfoCard)getArg(args, 5);
            Button nextButton = (Button)getArg(args, 6);
            boolean customGame = (Boolean)getArg(args, 8);
            Button confirmButton = (Button)getArg(args, 9);
            // After the first guess, the label shows the previous guess and the new one joined by
            // an arrow.
            if(lastGuess >= 0)
                textLastGuess.setText("* 입력한 숫자: " + lastGuess + " \u2192 " + guessText);
            else textLastGuess.setText("* 입력한 숫자: " + guessText);
            // The count rises before scoring, so `attemptCount` is at least 1 in the division
            // below.
            attemptCount++;
            textAttempt.setText("* 시도한 횟수: " + attemptCount);
            // Turns the counter red for the last attempts; with a limit of 10 this starts at the
            // 8th guess.
            if(attemptCount >= maxAttempts - 2)
                textAttempt.setTextColor(Color.RED);
            lastGuess = guessNum;
            // Fills the first -1 slot, keeping guesses in input order for the history button.
            if(guessHistory != null) {
                for (int i = 0; i < guessHistory.length; i++) {
                    if (guessHistory[i] < 0) {
                        guessHistory[i] = guessNum;
                        break;
                    }
                }
            }
            // On a hit, the card reveals the number and input stops. A stage game also shows the
            // next-stage button, adds to `score` and records `stage + 1` as reached.
            if(guessNum == targetNumber) {
                correctSound.play(false);
                // Fewer attempts give a higher score: a stage-3 range of 300 found on the 4th try
                // gives 300 / 4 = 75 points (integer division).
                int userScore = maxNumber / attemptCount;
                if(customGame)
                    textFeedback.setText("맞췄습니다!!");
                else {
                    textFeedback.setText("맞췄습니다!!\n점수: " + userScore + "점");
                    nextButton.setVisibility(View.VISIBLE);
                }
                // Replaces the placeholder mark in the card title with the secret number.
                infoCard.title = ".....?".replace("?", "" + targetNumber);
                infoCard.bgColor = "LightCoral";
                infoCard.render();
                if(!customGame) {
                    score += userScore;
                    saveStage(stage + 1);
                }
                activity.hideKeyboard(editInput);
                editInput.setVisibility(View.INVISIBLE);
                confirmButton.setVisibility(View.INVISIBLE);
            }
            else {
                wrongSound.play(false);
                editInput.setText("");
                // Reaching the limit ends the round: the field and submit button are hidden and
                // the number is revealed. A stage game then checks for a best score and records
                // the current stage.
                if(attemptCount >= maxAttempts) {
                    activity.hideKeyboard(editInput);
                    textFeedback.setText("X 맞추기 실패...\n제한 시도 횟수에 도달하였습니다.\n- Game Over -");
                    editInput.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    infoCard.title = ".....?".replace("?", "" + targetNumber);
                    infoCard.bgColor = "MistyRose";
                    infoCard.textColor = "Crimson";
                    infoCard.render();
                    if(!customGame) {
                        showScoreDialog((TextView) args.get(7));
                        saveStage(0);
                    }
                }
                else {
                    // Otherwise the feedback says which way to go (blue for too high, red for too
                    // low), and the keyboard returns after the same 300 ms delay as in the range
                    // check.
                    if(guessNum > targetNumber) {
                        textFeedback.setText("X \u2193 더 작은 수를 입력하세요");
                        textFeedback.setTextColor(Color.BLUE);
                    }
                    else {
                        textFeedback.setText("X \u2191 더 큰 수를 입력하세요");
                        textFeedback.setTextColor(Color.RED);
                    }
                    DelayedTask delayInputFocus = new DelayedTask();
                    delayInputFocus.handler = new ActionHandler();
                    delayInputFocus.handler.args = new ArgumentBundle<Object>();
                    delayInputFocus.handler.args.put(1, editInput);
                    delayInputFocus.handler.listener = new ActionListener() {
                        @Override
                        public void onAction(ArgumentBundle<Object> args) {
                            try {
                                DelayedTask delayedTask = (DelayedTask) getArg(args, 0);
                                EditText editInput = (EditText) getArg(args, 1);
                                activity.showKeyboard(editInput);
                                delayedTask.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    delayInputFocus.runAfter(300);
                }
            }
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    // Splits the low 24 bits of a colour into bytes, lowest byte first
    int[] toRgbComponents(int color) {
        // Applied to an ARGB int, index 0 gets blue, 1 green and 2 red, and alpha is dropped:
        // `Color.YELLOW` (0xFFFFFF00) gives {0x00, 0xFF, 0xFF}.
        int[] rgb = new int[3];
        rgb[0] = color & 0xff;
        color >>= 8;
        rgb[1] = color & 0xff;
        color >>= 8;
        rgb[2] = color & 0xff;
        return rgb;
    }

    /**
     * Maps every two stages to one rank: stages 1 and 2 give 0, 7 and 8 give 3, and 39 and 40 give
     * 19. Stage 41 and above all give 20, the last index of `rankColors`.
     */
    int stageRankIndex() {
        if(1 <= stage && stage <= 2)
            return 0;
        else if(3 <= stage && stage <= 4)
            return 1;
        else if(5 <= stage && stage <= 6)
            return 2;
        else if(7 <= stage && stage <= 8)
            return 3;
        else if(9 <= stage && stage <= 10)
            return 4;
        else if(11 <= stage && stage <= 12)
            return 5;
        else if(13 <= stage && stage <= 14)
            return 6;
        else if(15 <= stage && stage <= 16)
            return 7;
        else if(17 <= stage && stage <= 18)
            return 8;
        else if(19 <= stage && stage <= 20)
            return 9;
        else if(21 <= stage && stage <= 22)
            return 10;
        else if(23 <= stage && stage <= 24)
            return 11;
        else if(25 <= stage && stage <= 26)
            return 12;
        else if(27 <= stage && stage <= 28)
            return 13;
        else if(29 <= stage && stage <= 30)
            return 14;
        else if(31 <= stage && stage <= 32)
            return 15;
        else if(33 <= stage && stage <= 34)
            return 16;
        else if(35 <= stage && stage <= 36)
            return 17;
        else if(37 <= stage && stage <= 38)
            return 18;
        else if(39 <= stage && stage <= 40)
            return 19;
        else if(41 <= stage && stage <= 42)
            return 20;
        else if(41 <= stage)
            return 20;
        // Reached only for stage 0 or below, which is how a user game (stage 0) gets no rank
        // colour.
        return -1;
    }

    /**
     * Uses the same two-stages-per-rank mapping as `stageRankIndex` to pick a badge, capped at the
     * rank-20 badge from stage 41.
     */
    int stageBadgeResId() {
        if(1 <= stage && stage <= 2)
            return R.drawable.badge_rank0;
        else if(3 <= stage && stage <= 4)
            return R.drawable.badge_rank1;
        else if(5 <= stage && stage <= 6)
            return R.drawable.badge_rank2;
        else if(7 <= stage && stage <= 8)
            return R.drawable.badge_rank3;
        else if(9 <= stage && stage <= 10)
            return R.drawable.badge_rank4;
        else if(11 <= stage && stage <= 12)
            return R.drawable.badge_rank5;
        else if(13 <= stage && stage <= 14)
            return R.drawable.badge_rank6;
        else if(15 <= stage && stage <= 16)
            return R.drawable.badge_rank7;
        else if(17 <= stage && stage <= 18)
            return R.drawable.badge_rank8;
        else if(19 <= stage && stage <= 20)
            return R.drawable.badge_rank9;
        else if(21 <= stage && stage <= 22)
            return R.drawable.badge_rank10;
        else if(23 <= stage && stage <= 24)
            return R.drawable.badge_rank11;
        else if(25 <= stage && stage <= 26)
            return R.drawable.badge_rank12;
        else if(27 <= stage && stage <= 28)
            return R.drawable.badge_rank13;
        else if(29 <= stage && stage <= 30)
            return R.drawable.badge_rank14;
        else if(31 <= stage && stage <= 32)
            return R.drawable.badge_rank15;
        else if(33 <= stage && stage <= 34)
            return R.drawable.badge_rank16;
        else if(35 <= stage && stage <= 36)
            return R.drawable.badge_rank17;
        else if(37 <= stage && stage <= 38)
            return R.drawable.badge_rank18;
        else if(39 <= stage && stage <= 40)
            return R.drawable.badge_rank19;
        else if(41 <= stage && stage <= 42)
            return R.drawable.badge_rank20;
        else if(41 <= stage)
            return R.drawable.badge_rank20;
        // Stage 0 or below, as in a user game, falls back to the puzzle icon.
        return R.drawable.icon_puzzle;
    }

    /**
     * Starts a round in a new popup. Stage games use the range 0 to 100 times `stage` with 10
     * attempts; custom games take the range and limit from the arguments. Every widget the guess
     * handling needs is packed into the argument bundles, so `submitGuess` works only on what each
     * bundle holds.
     */
    void startGame(boolean customGame, int startNum, int endNum, int attempts) {
        try {
            if (currentPopup != null) {
                currentPopup.dismiss();
                currentPopup = null;
            }
            // Round state must be reset before the widgets are built, because the texts below read
            // `minNumber`, `maxNumber` and `maxAttempts`.
            lastGuess = -1;
            if (customGame) {
                maxNumber = endNum;
                maxAttempts = attempts;
            } else {
                maxNumber = 100 * stage;
                maxAttempts = 10;
            }
            // Reallocates only when the old array is too short, then clears every slot to -1, so a
            // longer array from an earlier custom game is reused with its extra slots empty.
            if (guessHistory == null || guessHistory.length < maxAttempts)
                guessHistory = new int[maxAttempts];
            for (int i = 0; i < guessHistory.length; i++)
                guessHistory[i] = -1;
            attemptCount = 0;
            if (customGame)
                minNumber = startNum;
            else minNumber = 0;
            targetNumber = Helpers.randomInt(
                    null, null, minNumber, maxNumber + 1);
            currentPopup = new PopupDialog(activity);
            // Slots 0 to 10 are fixed. Slot 11 takes the best-score text when there is one, and
            // the stop button then goes in slot 11 or 12, so 13 slots cover both cases.
            View[] popupViews = new View[13];
            // Picks the card colours: rank 0's yellow uses black text, a user game (rank -1) uses
            // a black card with white text, and the other ranks use white text on the rank colour.
            final int rankIndex = stageRankIndex();
            int[] rankRgb = null;
            if (rankIndex >= 0)
                rankRgb = toRgbComponents(rankColors[rankIndex]);
            final InfoCard infoCard = new InfoCard(activity);
            if(rankIndex == 0)
                infoCard.setStyle("300%",
                        "black", null, "900", ".....?", rankRgb);
            else if(rankIndex == -1) {
                infoCard.setStyle("300%",
                        "white", null, "900", ".....?", toRgbComponents(Color.BLACK));
            }
            else infoCard.setStyle("300%",
                        "white", null, "900", ".....?", rankRgb);
            popupViews[0] = infoCard.view;
            popupViews[1] = viewFactory.createTextView(
                    "랜덤 숫자의 범위는", Color.BLACK, false);
            popupViews[2] = viewFactory.createTextView(
                    minNumber + "부터 ~ " + maxNumber + "까지입니다", Color.argb(255, 178, 0, 255), false);
            popupViews[3] = viewFactory.createTextView(
                    "랜덤 숫자를 " + maxAttempts + "번 이내로 맞추십시오");
            // These three labels start empty and are filled by `submitGuess` as guesses arrive.
            final TextView textLastGuess = viewFactory.createTextView(null);
            popupViews[4] = textLastGuess;
            final TextView textAttempt = viewFactory.createTextView(null);
            popupViews[5] = textAttempt;
            final TextView textFeedback = viewFactory.createTextView(null);
            popupViews[6] = textFeedback;
            final Button nextButton = viewFactory.createButton(
                    "다음 스테이지");
            final TextView textScore = viewFactory.createTextView(null);
            final ActionButton submitButton = new ActionButton(
                    activity, "숫자 입력");
            final EditText editInput = viewFactory.createEditText(
                    " [ 숫자 입력 칸 ]");
            setNumericInput(editInput);
            // Input can arrive two ways, through this input handler and through the submit button.
            // Both bundles carry the same widgets in slots 1 to 9; this one has no slot 0 set
            // here, while the button handler puts the field's text there before calling
            // `submitGuess`.
            NumberInput numberInput = new NumberInput(editInput);
            numberInput.attachFilter();
            numberInput.submitHandler = new ActionHandler();
            numberInput.submitHandler.args = new ArgumentBundle<Object>();
            numberInput.submitHandler.args.put(1, editInput);
            numberInput.submitHandler.args.put(2, textLastGuess);
            numberInput.submitHandler.args.put(3, textAttempt);
            numberInput.submitHandler.args.put(4, textFeedback);
            numberInput.submitHandler.args.put(5, infoCard);
            numberInput.submitHandler.args.put(6, nextButton);
            numberInput.submitHandler.args.put(7, textScore);
            numberInput.submitHandler.args.put(8, customGame);
            numberInput.submitHandler.args.put(9, submitButton.view);
            numberInput.submitHandler.listener = new ActionListener() {
                @Override
                public void onAction(ArgumentBundle<Object> args) {
                    try {
                        submitGuess(args);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            popupViews[7] = editInput;
            Button showHistoryButton = viewFactory.createButton(
                    "입력한 숫자 모두 보기");
            // Lists the guesses so far, each marked with an arrow or an equals sign relative to
            // the secret number. With a target of 42 and guesses 50, 30 and 42 the message is "50↓
            // 30↑ 42=". An empty first slot shows an error instead.
            showHistoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(guessHistory != null) {
                            if(guessHistory[0] < 0)
                                state.showErrorMessage("아직 입력된 숫자가 없습니다");
                            else {
                                StringBuilder combined = new StringBuilder();
                                for (int i = 0; i < guessHistory.length; i++) {
                                    if (guessHistory[i] < 0)
                                        break;
                                    if (i > 0)
                                        combined.append(' ');
                                    // An up arrow means the guess was below the target (the answer
                                    // is larger), and a down arrow means it was above.
                                    if (guessHistory[i] < targetNumber)
                                        combined.append(guessHistory[i] + "\u2191");
                                    else if (guessHistory[i] > targetNumber)
                                        combined.append(guessHistory[i] + "\u2193");
                                    else combined.append(guessHistory[i] + "=");
                                }
                                state.showCloseMessage(combined.toString());
                            }
                        }
                    }
                    catch(Exception e) { e.printStackTrace(); }
                }
            });
            popupViews[8] = showHistoryButton;
            submitButton.attach();
            submitButton.handler = new ActionHandler();
            submitButton.handler.args = new ArgumentBundle<Object>();
            submitButton.handler.args.put(1, editInput);
            submitButton.handler.args.put(2, textLastGuess);
            submitButton.handler.args.put(3, textAttempt);
            submitButton.handler.args.put(4, textFeedback);
            submitButton.handler.args.put(5, infoCard);
            submitButton.handler.args.put(6, nextButton);
            submitButton.handler.args.put(7, textScore);
            submitButton.handler.args.put(8, customGame);
            submitButton.handler.args.put(9, submitButton.view);
            // Trims the field's text and rejects a blank entry with a message; otherwise it stores
            // the text in slot 0, where `submitGuess` reads the guess.
            submitButton.handler.listener = new ActionListener() {
                @Override
                public void onAction(ArgumentBundle<Object> args) {
                    try {
                        String input = ((EditText)getArg(args, 1)).
                                getText().toString();
                        input = Helpers.trim(input);
                        if(Helpers.isBlank(input))
                            state.showErrorMessage("취소: 숫자를 입력해 주세요");
                        else {
                            if(args != null)
                                args.put(0, input);
                            submitGuess(args);
                        }
                    }
                    catch(Exception e) { e.printStackTrace(); }
                }
            };
            popupViews[9] = submitButton.view;
            // Advances one stage and rebuilds the round popup; `startGame` dismisses the current
            // popup first, and `score` carries over.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        stage++;
                        startGame(false, 0, 0, 0);
                    }
                    catch(Exception e) { e.printStackTrace(); }
                }
            });
            // Hidden until `submitGuess` shows it after a correct guess in a stage game.
            nextButton.setVisibility(View.INVISIBLE);
            popupViews[10] = nextButton;
            // The best-score line appears only in stage games and only when a stored best above 0
            // exists.
            int index = 11;
            if (!customGame) {
                if (Helpers.fileExists(state.externalDirPath + "mxscr.dat")) {
                    int maxScore = Helpers.readInt(state.externalDirPath + "mxscr.dat", 0);
                    if (maxScore > 0) {
                        textScore.setText("[ 최고 기록: " + maxScore + "점 ]");
                        popupViews[index++] = textScore;
                    }
                }
            }
            // Asks for confirmation in a separate popup. Its close handler dismisses the game
            // popup, which ends the round without recording a score or stage.
            Button stopButton = viewFactory.createButton("게임 중단");
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        PopupDialog popup = new PopupDialog(activity);
                        View[] views = new View[] {
                                viewFactory.createTextView("게임을 중단하시겠습니까?")
                        };
                        popup.closeHandler = new ActionHandler();
                        popup.closeHandler.listener = new ActionListener() {
                            @Override
                            public void onAction(ArgumentBundle<Object> args) {
                                try {
                                    if(currentPopup != null) {
                                        currentPopup.dismiss();
                                        currentPopup = null;
                                    }
                                }
                                catch(Exception e) { e.printStackTrace(); }
                            }
                        };
                        popup.show(false, R.drawable.icon_stop,
                                "게임 중단", "[ 중 단 ]", "* 취 소 *", null, views);
                    }
                    catch(Exception e) { e.printStackTrace(); }
                }
            });
            popupViews[index] = stopButton;
            // Runs when the game popup is confirmed: it plays the start sound and opens the
            // keyboard on the guess field from slot 0.
            currentPopup.confirmHandler = new ActionHandler();
            currentPopup.confirmHandler.args = new ArgumentBundle<Object>();
            currentPopup.confirmHandler.args.put(0, editInput);
            currentPopup.confirmHandler.listener = new ActionListener() {
                @Override
                public void onAction(ArgumentBundle<Object> args) {
                    try {
                        EditText editInput = (EditText)getArg(args, 0);
                        gameStartSound.play(false);
                        activity.showKeyboard(editInput);
                    }
                    catch(Exception e) { e.printStackTrace(); }
                }
            };
            // User games show the puzzle icon and a fixed title; stage games show the rank badge
            // and the stage number with the running score.
            if (customGame)
                currentPopup.show(true, R.drawable.icon_puzzle,
                        "User 설정 게임", null, null, null, popupViews);
            else {
                currentPopup.show(true, stageBadgeResId(),
                        "Stage " + stage + " [Score:" + score + "점]", null, null, null, popupViews);
            }
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Dismisses the given popup if there is one, then returns a fresh `PopupDialog` for the caller
     * to store in its place.
     */
    PopupDialog replacePopup(PopupDialog prevPopup) {
        if(prevPopup != null) {
            try {
                prevPopup.dismiss();
            }
            catch(Exception e) { e.printStackTrace(); }
        }
        return new PopupDialog(activity);
    }

    /**
     * Adds the start button to the background, loads the four sounds, writes the first-run marker,
     * sorts both sprite lists and creates the render thread without starting it. `surfaceCreated`
     * or `resumeGame` starts the thread.
     */
    public void showMainMenu() {
        try {
            // The button is 25% of the screen width by 15% of its height, placed 5% from the right
            // edge at 75% of the height. On a 1080-wide screen it is 270 wide, and its left edge
            // is at 1080 - 270 - 54 = 756.
            SpriteScene.Sprite button = background.addButton(
                    R.drawable.btn_startgame,
                    percentOf(screenWidth, 25),
                    percentOf(screenHeight, 15));
            button.setPosition(
                    screenWidth - button.getWidth() - percentOf(screenWidth, 5),
                    percentOf(screenHeight, 75));
            button.setOnTap(new ActionListener() {
                @Override
                public void onAction(ArgumentBundle<Object> args) {
                    try {
                        // Tapping start first shows the loading popup; only when that finishes
                        // does `onConfirm` build the game-mode menu.
                        AdLoadingPopup adPopup = new AdLoadingPopup();
                        adPopup.onConfirm = new ActionHandler();
                        adPopup.onConfirm.listener = new ActionListener() {
                            @Override
                            public void onAction(ArgumentBundle<Object> args) {
                                try {
                                    // The menu holds up to six views: stage-game text and button,
                                    // an optional resume text and button, and user-game text and
                                    // button. Without a stored stage, the last two slots stay
                                    // null.
                                    currentPopup = replacePopup(currentPopup);
                                    View[] views = new View[6];
                                    int index = 0;
                                    views[index++] = viewFactory.createTextView(
                                            "* Stage 게임:\nStage가 올라갈수록 난이도가 어려워지는 게임");
                                    Button button = viewFactory.createButton("Stage 게임");
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                if (currentPopup != null) {
                                                    currentPopup.dismiss();
                                                    currentPopup = null;
                                                }
                                                // A fresh stage run starts at stage 1 with score 0.
                                                score = 0;
                                                stage = 1;
                                                startGame(false, 0, 0, 0);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    views[index++] = button;
                                    // Offers to resume only when the stored stage is above 1,
                                    // which matches what `saveStage` writes. The stage travels in
                                    // the button's bundle slot 0.
                                    if (Helpers.fileExists(state.externalDirPath + "lststg.dat")) {
                                        int level =
                                                Helpers.readInt(state.externalDirPath + "lststg.dat", 0);
                                        if (level > 1) {
                                            views[index++] = viewFactory.createTextView(
                                                    "\n* 이전에 도달했던 최고로 높은 스테이지부터 게임 시작");
                                            ActionButton resumeButton = new ActionButton(
                                                    activity, level + " Stage부터 게임 시작");
                                            resumeButton.attach();
                                            resumeButton.handler = new ActionHandler();
                                            resumeButton.handler.args = new ArgumentBundle<Object>();
                                            resumeButton.handler.args.put(0, level);
                                            resumeButton.handler.listener = new ActionListener() {
                                                @Override
                                                public void onAction(ArgumentBundle<Object> args) {
                                                    try {
                                                        int level = (Integer) args.get(0);
                                                        if (currentPopup != null) {
                                                            currentPopup.dismiss();
                                                            currentPopup = null;
                                                        }
                                                        score = 0;
                                                        stage = level;
                                                        startGame(false, 0, 0, 0);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            views[index++] = resumeButton.view;
                                        }
                                    }
                                    views[index++] = viewFactory.createTextView(
                                            "\n* User 설정 게임:\n게임 조건을 사용자가 직접 설정");
                                    final Button userGameButton = viewFactory.createButton("User 설정 게임");
                                    userGameButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                if (currentPopup != null) {
                                                    currentPopup.dismiss();
                                                    currentPopup = null;
                                                }
                                                // Builds an eight-view form: three numeric fields
                                                // for start, end and attempt limit, with text
                                                // between them and the start button last.
                                                currentPopup = new PopupDialog(activity);
                                                View[] views = new View[8];
                                                int index = 0;
                                                views[index++] = viewFactory.createTextView("랜덤 숫자의 범위는");
                                                EditText editStart = viewFactory.createEditText(" [ 시작 숫자 입력 칸 ]");
                                                setNumericInput(editStart);
                                                views[index++] = editStart;
                                                views[index++] = viewFactory.createTextView("부터 ~");
                                                EditText editEnd = viewFactory.createEditText(" [ 마지막 숫자 입력 칸 ]");
                                                setNumericInput(editEnd);
                                                views[index++] = editEnd;
                                                views[index++] = viewFactory.createTextView("까지입니다.\n\n랜덤 숫자를");
                                                EditText editTryCount = viewFactory.createEditText(" [ 제한 시도 횟수 입력 칸 ]");
                                                setNumericInput(editTryCount);
                                                views[index++] = editTryCount;
                                                views[index++] = viewFactory.createTextView("번 이내로 맞추십시오.");
                                                ActionButton button = new ActionButton(activity, "게임 시작");
                                                button.attach();
                                                button.handler = new ActionHandler();
                                                button.handler.listener = new ActionListener() {
                                                    @Override
                                                    public void onAction(ArgumentBundle<Object> handlerArgs) {
                                                        try {
                                                            // Expects the popup's bundle to hold the start, end
                                                            // and limit texts in slots 0, 1 and 2.
                                                            ArgumentBundle<Object> args = currentPopup.getArgs();
                                                            String startText = (String)getArg(args, 0);
                                                            String endText = (String)getArg(args, 1);
                                                            String tryCountText = (String)getArg(args, 2);
                                                            startText = Helpers.trim(startText);
                                                            endText = Helpers.trim(endText);
                                                            tryCountText = Helpers.trim(tryCountText);
                                                            int startNum = Helpers.parseInt(startText);
                                                            int endNum = Helpers.parseInt(endText);
                                                            int tryCount = Helpers.parseInt(tryCountText);
                                                            // An equal start and end is accepted, giving a
                                                            // one-number range; only a start above the end is
                                                            // refused.
                                                            if(startNum > endNum) {
                                                                state.showFailDialog(
                                                                        "시작 숫자가 마지막 숫자보다 크면 안 됩니다");
                                                                return;
                                                            }
                                                            // The limit must be at least 1, because `startGame`
                                                            // sizes `guessHistory` by it.
                                                            if(tryCount < 1) {
                                                                state.showFailDialog(
                                                                        "제한 시도 횟수가 너무 작습니다");
                                                                return;
                                                            }
                                                            score = 0;
                                                            // Stage 0 marks the round as a user game, so the
                                                            // card gets the black style and the popup the puzzle
                                                            // icon.
                                                            stage = 0;
                                                            startGame(true, startNum, endNum, tryCount);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                                views[index++] = button.view;
                                                currentPopup.show(
                                                        true, 0, "게임 조건 설정",
                                                        "취소(cancel)", null, null, views);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    views[index] = userGameButton;
                                    currentPopup.show(
                                            false, 0, "게임 방식 선택",
                                            "[ 닫 기 ]", null, null, views);
                                }
                                catch(Exception e) { e.printStackTrace(); }
                            }
                        };
                        adPopup.showLoadingAd("게임 데이터를 읽고 있습니다. 잠시 기다려 주십시오...");
                    }
                    catch(Exception e) { e.printStackTrace(); }
                }
            });
            // Each sound is created once here and released in `releaseResources`.
            wrongSound = new SoundPlayer();
            wrongSound.load(R.raw.wrong, false, false);
            correctSound = new SoundPlayer();
            correctSound.load(R.raw.correct, false, false);
            gameStartSound = new SoundPlayer();
            gameStartSound.load(R.raw.gamestart, false, false);
            cheerSound = new SoundPlayer();
            cheerSound.load(R.raw.cheer, false, false);
            // Creates the first-run marker only when it does not exist yet.
            if(!Helpers.fileExists(state.externalDirPath + "firstrun.dat"))
                Helpers.writeByte((byte)1, state.externalDirPath, "firstrun.dat", 0);
            // Both sorts run after the start button is added, so it takes its place in draw and
            // touch order.
            sortSpritesByZ();
            sortTouchByZ();
            // Uses the holder kept by the constructor; the new thread also writes that holder back
            // into the `surfaceHolder` field.
            renderThread = new RenderThread(surfaceHolder);
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Releases the four sounds, the current popup and the background sprite, and sets each field
     * to null, so a second call skips them.
     */
    void releaseResources() {
        try {
            if(cheerSound != null) {
                cheerSound.release();
                cheerSound = null;
            }
            if(gameStartSound != null) {
                gameStartSound.release();
                gameStartSound = null;
            }
            if(correctSound != null) {
                correctSound.release();
                correctSound = null;
            }
            if(wrongSound != null) {
                wrongSound.release();
                wrongSound = null;
            }
            if(currentPopup != null) {
                currentPopup.dismiss();
                currentPopup = null;
            }
            if(background != null) {
                background.release();
                background = null;
            }
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Hit-tests under the same `surfaceHolder` lock the render loop holds while drawing, so sprite
     * lists do not change mid-frame. On a down or up event, the first sprite in `touchList`
     * containing the point gets its handler and ends the search. Every path returns true, so the
     * view consumes all touches, including moves it ignores.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int touchX = (int)event.getX();
            int touchY = (int)event.getY();
            synchronized (surfaceHolder) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (touchList != null) {
                        // The shared cursor is reset for each event, so every touch scans from the
                        // start of the list.
                        touchIterator.index = 0;
                        for (SpriteScene.Sprite sprite; (sprite = touchList.next(touchIterator)) != null; ) {
                            if (sprite.contains(touchX, touchY)) {
                                if (sprite.downHandler != null)
                                    sprite.downHandler.invoke();
                                // Returns even when the hit sprite has no handler, so a
                                // handler-less sprite still blocks those below it.
                                return true;
                            }
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (touchList != null) {
                        touchIterator.index = 0;
                        for (SpriteScene.Sprite sprite; (sprite = touchList.next(touchIterator)) != null; ) {
                            if (sprite.contains(touchX, touchY)) {
                                if (sprite.upHandler != null)
                                    sprite.upHandler.invoke();
                                return true;
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e) { e.printStackTrace(); }
        return true;
    }

    // Rebuilds the sprite list in ascending z order so higher sprites are drawn last
    public void sortSpritesByZ() {
        // Buckets sprites by z from 0 up to the largest `spriteZ`, keeping input order within a
        // depth: z values 2, 0, 2, 1 come out as 0, 1, 2, 2. The cost grows with both the sprite
        // count and the largest z.
        try {
            ArgumentBundle<SpriteScene.Sprite> unsorted = spriteList.copy();
            if(unsorted == null)
                return;
            Cursor iter = new Cursor();
            int minZ = 0;
            int maxZ = 0;
            for (SpriteScene.Sprite sprite; (sprite = spriteList.next(iter)) != null; ) {
                if (maxZ < sprite.spriteZ)
                    maxZ = sprite.spriteZ;
            }
            spriteList.clear();
            // Each depth makes a full pass over the copy, so a gap in z values only costs empty
            // passes.
            for (int depth = minZ; depth < maxZ + 1; depth++) {
                iter = new Cursor();
                for (SpriteScene.Sprite sprite; (sprite = unsorted.next(iter)) != null; ) {
                    if (sprite.spriteZ == depth)
                        spriteList.add(sprite);
                }
            }
            unsorted.clear();
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Orders `touchList` by ascending `touchZ` with the same bucket passes as `sortSpritesByZ`, so
     * the hit test checks lower `touchZ` first.
     */
    public void sortTouchByZ() {
        try {
            Cursor iter = new Cursor();
            int minZ = 0;
            int maxZ = 0;
            for(SpriteScene.Sprite sprite; (sprite = touchList.next(iter)) != null; ) {
                if(maxZ < sprite.touchZ)
                    maxZ = sprite.touchZ;
            }
            // The maximum is found before the copy here, but the result matches the sprite sort.
            ArgumentBundle<SpriteScene.Sprite> unsorted = touchList.copy();
            if(unsorted == null)
                return;
            touchList.clear();
            for(int depth = minZ; depth < maxZ + 1; depth++) {
                iter = new Cursor();
                for(SpriteScene.Sprite sprite; (sprite = unsorted.next(iter)) != null; ) {
                    if(sprite.touchZ == depth)
                        touchList.add(sprite);
                }
            }
            unsorted.clear();
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Starts the thread created by `showMainMenu` or `resumeGame` once a surface exists; a
     * `Thread` object can start only once.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if(renderThread != null)
                renderThread.start();
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    /**
     * Blocks until the render thread finishes, and retries the join whenever the wait is
     * interrupted.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(renderThread != null) {
            boolean retry = true;
            while (retry) {
                try {
                    renderThread.join();
                    retry = false;
                }
                catch (InterruptedException e) { }
            }
        }
    }

    /**
     * Multiplies before dividing so integer math keeps precision: 1080 * 5 / 100 = 54.
     */
    public int percentOf(int value, int percent) {
        return value * percent / 100;
    }

    /**
     * Clearing `running` makes `run` leave its loop; the join waits for the last frame. The thread
     * is then dropped, because a finished thread cannot restart, and `resumeGame` makes a new one.
     */
    public void pauseGame() {
        if(renderThread == null)
            return;
        running = false;
        try {
            renderThread.join();
        }
        catch(InterruptedException e) { e.printStackTrace(); }
        renderThread = null;
    }

    /**
     * Creates a new thread only when none exists, and starts it only if the surface is already
     * valid; otherwise `surfaceCreated` starts it later.
     */
    public void resumeGame() {
        try {
            running = true;
            if(renderThread == null) {
                renderThread = new RenderThread(surfaceHolder);
                if (surfaceHolder.getSurface().isValid()) {
                    renderThread.start();
                }
            }
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    // ARGB colour of each stage rank
    int[] buildRankColors() {
        // Index 0 is used for stages 1 and 2, and index 20 for stage 41 and above.
        return new int[] {
                Color.YELLOW, 0xFF00CC00, 0xFF009900, 0xFF006600, 0xFF003300, 0xFFFFCC99, 0xFFFFCC00, 0xFFCC9900, 0xFF996600,
                0xFF663300, 0xFF999999, 0xFF666666, 0xFF333333, 0xFF0066FF, 0xFF0033FF, 0xFF003399, 0xFFFF66CC, 0xFFFF6600,
                0xFF9900CC, 0xFF990099, 0xFFCC0000
        };
    }

    /**
     * Creates widgets bound to the activity, setting text or a hint only when `Helpers.hasText`
     * accepts it.
     */
    class ViewFactory {
        public TextView createTextView(String text) {
            TextView output = null;
            try {
                output = new TextView(activity);
                if(Helpers.hasText(text))
                    output.setText(text);
            }
            catch(Exception e) { e.printStackTrace(); }
            return output;
        }

        /**
         * `Color.TRANSPARENT` keeps the default text colour, so a fully transparent colour cannot
         * be chosen through this method.
         */
        public TextView createTextView(String text, int color, boolean selectable) {
            TextView output = null;
            try {
                output = new TextView(activity);
                if(color != Color.TRANSPARENT)
                    output.setTextColor(color);
                if(selectable)
                    output.setTextIsSelectable(true);
                if(Helpers.hasText(text))
                    output.setText(text);
            }
            catch(Exception e) { e.printStackTrace(); }
            return output;
        }

        public EditText createEditText(String hint) {
            EditText editText = new EditText(activity);
            if(Helpers.hasText(hint))
                editText.setHint(hint);
            return editText;
        }

        public Button createButton(String text) {
            final Button button = new Button(activity);
            if(Helpers.hasText(text))
                button.setText(text);
            return button;
        }

        public CheckBox createCheckBox(String text) {
            CheckBox checkBox = new CheckBox(activity);
            if(Helpers.hasText(text))
                checkBox.setText(text);
            return checkBox;
        }

        public RadioButton createRadioButton(String text) {
            RadioButton radioButton = new RadioButton(activity);
            if(Helpers.hasText(text))
                radioButton.setText(text);
            return radioButton;
        }

        public ImageView createImageView(int resId) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(resId);
            return imageView;
        }

        public ImageView createImageView(Bitmap bitmap) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(bitmap);
            return imageView;
        }
    }

    /**
     * Shows a wait popup and, once it is confirmed, shows an interstitial ad and then runs
     * `onConfirm`, with a 1000 ms delay before and after showing the ad.
     */
    class AdLoadingPopup {
        private PopupDialog loadingPopup;
        public ActionHandler onConfirm;

        /**
         * Dismisses the popup and the handler and clears both, so `onConfirm` runs at most once
         * per popup.
         */
        public void dismiss() {
            try {
                if(loadingPopup != null) {
                    loadingPopup.dismiss();
                    loadingPopup = null;
                }
                if(onConfirm != null) {
                    onConfirm.dismiss();
                    onConfirm = null;
                }
            }
            catch(Exception e) { e.printStackTrace(); }
        }

        /**
         * Creates the ad manager on first use and starts loading its interstitial and banner. It
         * returns true on every path, even when an exception is printed.
         */
        private boolean ensureAdLoaded() {
            try {
                if(activity.gameOverlay == null) {
                    activity.gameOverlay = new AdManager(
                            activity, activity.mainLayout,
                            !activity.skipDeviceCheck);
                    activity.gameOverlay.loadInterstitial();
                    activity.gameOverlay.loadBanner(0.0F);
                }
            }
            catch(Exception e) { e.printStackTrace(); }
            return true;
        }

        /**
         * A null message is replaced by a default bilingual wait text. The popup's confirm handler
         * starts the delayed chain that shows the ad and then continues into the menu.
         */
        public void showLoadingAd(String mainMessage) {
            try {
                if(ensureAdLoaded()) {
                    loadingPopup = replacePopup(loadingPopup);
                    View[] views = new View[1];
                    if (mainMessage == null)
                        mainMessage = "요청을 수행하고 있습니다. 잠시 기다려 주십시오...\n(Request is being fulfilled. Please wait...)";
                    views[0] = viewFactory.createTextView(mainMessage + "\n");
                    loadingPopup.confirmHandler = new ActionHandler();
                    loadingPopup.confirmHandler.listener = new ActionListener() {
                        @Override
                        public void onAction(ArgumentBundle<Object> args) {
                            try {
                                // The first delay creates the ad manager if it is still missing,
                                // then shows the interstitial.
                                DelayedTask showDelay = new DelayedTask();
                                showDelay.handler = new ActionHandler();
                                showDelay.handler.listener = new ActionListener() {
                                    @Override
                                    public void onAction(ArgumentBundle<Object> args) {
                                        try {
                                            if (activity.gameOverlay == null) {
                                                activity.gameOverlay = new AdManager(
                                                        activity, activity.mainLayout,
                                                        !activity.skipDeviceCheck);
                                                activity.gameOverlay.loadInterstitial();
                                                activity.gameOverlay.loadBanner(0.0F);
                                            }
                                            if (activity.gameOverlay != null)
                                                activity.gameOverlay.showInterstitial();
                                            // The second delay runs `onConfirm` and only then
                                            // `dismiss`, because `dismiss` clears `onConfirm`.
                                            DelayedTask pause = new DelayedTask();
                                            pause.handler = new ActionHandler();
                                            pause.handler.listener = new ActionListener() {
                                                @Override
                                                public void onAction(ArgumentBundle<Object> args) {
                                                    try {
                                                        if (onConfirm != null)
                                                            onConfirm.invoke();
                                                        dismiss();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            pause.runAfter(1000);
                                        }
                                        catch(Exception e) { e.printStackTrace(); }
                                    }
                                };
                                showDelay.runAfter(1000);
                            }
                            catch(Exception e) { e.printStackTrace(); }
                        }
                    };
                    loadingPopup.show(false, 0, "잠시 후 광고",
                            null, null, null, views);
                }
            }
            catch(Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Draws frames in a loop while the outer `running` flag is set, and sleeps on its own monitor
     * while `paused` is true.
     */
    class RenderThread extends Thread {
        /**
         * Writes the holder into the outer field, so the view and the thread share one lock
         * object.
         */
        public RenderThread(SurfaceHolder holder) {
            super();
            surfaceHolder = holder;
        }

        boolean paused = false;
        /**
         * Setting the same value again does nothing. A change wakes the thread, so `run` leaves
         * its wait when the flag is cleared.
         */
        public void setPaused(boolean flag) {
            if(flag == paused)
                return;
            paused = flag;
            synchronized (this) {
                notify();
            }
        }

        /**
         * Clears the shared `running` flag and wakes a paused thread, so `run` can notice the flag
         * and exit.
         */
        public void requestStop() {
            running = false;
            synchronized (this) {
                notify();
            }
        }

        /**
         * Each pass locks the canvas, draws under the holder lock unless paused, and always posts
         * the canvas in `finally`, including after a `break`.
         */
        @Override
        public void run() {
            Canvas canvas = null;
            while(running) {
                try {
                    canvas = surfaceHolder.lockCanvas();
                    synchronized (surfaceHolder) {
                        // `running` is checked again after the lock is taken, because a stop may
                        // have been requested while `onTouchEvent` held the lock.
                        if(running) {
                            if(!paused)
                                drawFrame(canvas);
                        }
                        else break;
                    }
                }
                catch (Exception e) { e.printStackTrace(); }
                finally {
                    if(canvas != null)
                        surfaceHolder.unlockCanvasAndPost(canvas);
                }
                // After posting the frame, a paused thread waits here until `setPaused` or
                // `requestStop` calls `notify`.
                synchronized (this) {
                    if(paused) {
                        try {
                            this.wait();
                        }
                        catch(Exception e) { e.printStackTrace(); }
                    }
                }
            }
        }

        /**
         * Draws `spriteList` in its z order. Finished sprites are removed, changed sprites are
         * updated, re-cached and drawn from the cache, and the rest draw directly.
         */
        public void drawFrame(Canvas canvas) {
            if(canvas == null)
                return;
            try {
                if (spriteList != null) {
                    renderIterator.index = 0;
                    SpriteScene.Sprite sprite;
                    // The shared `renderIterator` starts again at 0 each frame, so the whole list
                    // is walked every time.
                    while ((sprite = spriteList.next(renderIterator)) != null) {
                        if (sprite.isDone()) spriteList.remove(sprite);
                        else if (sprite.dirty) {
                            sprite.update();
                            sprite.refresh();
                            sprite.drawCached(canvas);
                        }
                        else sprite.draw(canvas);
                    }
                }
            }
            catch(Exception e) { e.printStackTrace(); }
        }
    }
}
