/*
 * Plays stage rounds through the dialogs and checks hints, scoring, stage progress, the stored
 * stage and best score, stopping, history and the resume option. A round is opened from the mode
 * menu's stage button, guesses go in through enter, and the state is read back from the round
 * dialog's views, the card HTML in its WebView, the sound pools' shadows and the files lststg.dat
 * and mxscr.dat in the data directory. Several tests write those files before launch so that the
 * activity starts from a chosen stored stage or best score. The worked values show that the stage
 * range ends at 100 times the stage number and that the stored stage only ever rises.
 */
package com.jalbevex.numbermatchinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StageGameTest extends GameTestBase {
    /**
     * Opens the mode menu, presses the stage button and returns the newest dialog, which is the
     * round that the button opened.
     */
    static AlertDialog startStageRound(MainActivity activity) {
        click(openMenu(activity), "Stage 게임");
        return latestDialog();
    }

    /**
     * Returns the HTML last loaded into the round's WebView, which is the number card. Tests match
     * its colors and its hidden or revealed number.
     */
    static String card(AlertDialog round) {
        return shadowOf(find(round, WebView.class, null)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Reads the integer stored in the named file of the data directory.
     */
    static int readStored(String name) {
        return Helpers.readInt(dataFile(name).getPath(), 0);
    }

    /**
     * Stopping takes two clicks, because the stop button only opens a confirmation dialog.
     */
    static void stop(AlertDialog round) {
        click(round, "게임 중단");
        click(latestDialog(), "[ 중 단 ]");
    }

    static boolean keyboardShown(MainActivity activity) {
        return shadowOf((InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    @Test
    public void stageRoundGivesHintsThenScoresAHitAndOpensTheNextStage() {
        MainActivity activity = launch(true);
        GameSurfaceView view = activity.gameSurface;
        AlertDialog round = startStageRound(activity);
        // Both hints need room on either side of the number: such rounds are stopped and replayed.
        while (view.targetNumber == 0 || view.targetNumber == 100) {
            stop(round);
            round = startStageRound(activity);
        }
        // Stage 1 starts at score 0 with the rank0 badge and a yellow card that shows "?" in place
        // of the number.
        assertEquals("Stage 1 [Score:0점]", title(round));
        assertEquals(R.drawable.badge_rank0, shadowOf(round).getIconId());
        assertTrue(card(round).contains("background-color:rgb(255,255,0);color:black"));
        assertTrue(card(round).contains(">.....?<"));
        assertNotNull(find(round, TextView.class, "0부터 ~ 100까지입니다"));
        assertNotNull(find(round, TextView.class, "랜덤 숫자를 10번 이내로 맞추십시오"));
        assertTrue(shadowOf(view.gameStartSound.pool).wasResourcePlayed(R.raw.gamestart));
        assertTrue(keyboardShown(activity));

        // 100 is above every target left by the loop, so the hint says to go smaller, in blue.
        enter(round, "100");
        TextView hint = find(round, TextView.class, "X \u2193 더 작은 수를 입력하세요");
        assertEquals(Color.BLUE, hint.getCurrentTextColor());
        assertTrue(shadowOf(view.wrongSound.pool).wasResourcePlayed(R.raw.wrong));
        // The same TextView is reused for the opposite hint, which is now red, and the history
        // line shows the previous and latest guesses.
        enter(round, "0");
        assertSame(hint, find(round, TextView.class, "X \u2191 더 큰 수를 입력하세요"));
        assertEquals(Color.RED, hint.getCurrentTextColor());
        assertNotNull(find(round, TextView.class, "* 입력한 숫자: 100 \u2192 0"));
        assertNotNull(find(round, TextView.class, "* 시도한 횟수: 2"));

        int target = view.targetNumber;
        enter(round, "" + target);
        // The hit on the third attempt scores 100 / 3 = 33 by integer division. The next test hits
        // on the first try and scores 100.
        assertSame(hint, find(round, TextView.class, "맞췄습니다!!\n점수: " + (100 / 3) + "점"));
        assertTrue(shadowOf(view.correctSound.pool).wasResourcePlayed(R.raw.correct));
        assertTrue(card(round).contains("background-color:LightCoral"));
        assertTrue(card(round).contains(">....." + target + "<"));
        assertEquals(View.INVISIBLE, find(round, EditText.class, null).getVisibility());
        // The stored stage moves to 2 as soon as stage 1 is cleared, before the next stage is
        // opened.
        assertEquals(2, readStored("lststg.dat"));

        click(round, "다음 스테이지");
        AlertDialog next = latestDialog();
        assertNotSame(round, next);
        // The next stage is a new dialog. The score carries over, and the range doubles to 0..200.
        assertEquals("Stage 2 [Score:" + (100 / 3) + "점]", title(next));
        assertNotNull(find(next, TextView.class, "0부터 ~ 200까지입니다"));
    }

    @Test
    public void gameOverAfterTenMissesSetsTheRecordThatLaterRoundsShow() {
        MainActivity activity = launch(true);
        GameSurfaceView view = activity.gameSurface;
        AlertDialog round = startStageRound(activity);
        enter(round, "" + view.targetNumber);
        click(round, "다음 스테이지");
        round = latestDialog();
        TextView attempts = null;
        for (int miss = 1; miss <= 10; miss++) {
            // In stage 2 the range is 0..200, and (target + miss) % 201 for miss 1..10 gives ten
            // values in range that all differ from the target.
            enter(round, "" + (view.targetNumber + miss) % 201);
            attempts = find(round, TextView.class, "* 시도한 횟수: " + miss);
            // The attempt counter turns red from the 8th attempt on.
            assertEquals(miss >= 8, attempts.getCurrentTextColor() == Color.RED);
        }
        assertNotNull(find(round, TextView.class, "X 맞추기 실패...\n제한 시도 횟수에 도달하였습니다.\n- Game Over -"));
        assertEquals(View.INVISIBLE, find(round, Button.class, "숫자 입력").getVisibility());
        // The failure leaves the stored stage at 2 and stores the 100 points from stage 1 as the
        // best score.
        assertEquals(2, readStored("lststg.dat"));
        assertEquals(100, readStored("mxscr.dat"));
        // A record dialog opens over the round, with an image, the old best (0) and the new best
        // (100).
        AlertDialog record = latestDialog();
        assertNotNull(find(record, ImageView.class, null));
        assertNotNull(find(record, TextView.class,
                "축하합니다!!\n신기록을 세웠습니다!!\n\n* 기존 점수: 0점\n\n* 신기록 점수: 100점"));
        assertTrue(shadowOf(view.cheerSound.pool).wasResourcePlayed(R.raw.cheer));

        // After the record dialog is closed and the round stopped, a new round shows the stored
        // best.
        click(record, "[ 닫 기 ]");
        stop(round);
        assertNotNull(find(startStageRound(activity), TextView.class, "[ 최고 기록: 100점 ]"));
    }

    @Test
    public void aScoreBelowTheStoredBestSetsNoRecordAndTheStageIsNeverLowered() {
        // The best score 1000 and stage 5 are written before launch, so the activity reads them on
        // start.
        Helpers.writeInt(1000, dataFile("").getPath(), "mxscr.dat", 0);
        Helpers.writeInt(5, dataFile("").getPath(), "lststg.dat", 0);
        MainActivity activity = launch(true);
        GameSurfaceView view = activity.gameSurface;
        AlertDialog round = startStageRound(activity);
        assertNotNull(find(round, TextView.class, "[ 최고 기록: 1000점 ]"));
        // Clearing stage 1 would store 2, but the stored 5 stays because the stage is never
        // lowered.
        enter(round, "" + view.targetNumber);
        assertEquals(5, readStored("lststg.dat"));
        click(round, "다음 스테이지");
        round = latestDialog();
        for (int miss = 1; miss <= 10; miss++)
            enter(round, "" + (view.targetNumber + miss) % 201);
        // A score of 100 is below 1000, so no record dialog opens over the round and both stored
        // values stay.
        assertSame(round, latestDialog());
        assertEquals(1000, readStored("mxscr.dat"));
        assertEquals(5, readStored("lststg.dat"));
    }

    @Test
    public void mistakesCostNoAttemptLettersAreRefusedAndDoneSends() {
        MainActivity activity = launch(true);
        GameSurfaceView view = activity.gameSurface;
        AlertDialog round = startStageRound(activity);
        // Blank and out-of-range entries (101 is above stage 1's 100) are refused with a toast,
        // and neither counts as an attempt.
        enter(round, "  ");
        assertEquals("취소: 숫자를 입력해 주세요", ShadowToast.getTextOfLatestToast());
        enter(round, "101");
        assertEquals("입력 취소: 범위를 벗어난 잘못된 숫자가 입력되었습니다",
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, view.attemptCount);
        // One idle step after the keyboard is hidden it is visible again, so the round shows the
        // keyboard once more.
        activity.hideKeyboard(find(round, EditText.class, null));
        idle(1);
        assertTrue(keyboardShown(activity));

        EditText field = find(round, EditText.class, null);
        // The field drops the letter, leaving "42".
        field.setText("4x2");
        assertEquals("42", field.getText().toString());
        // With musicEnabled off on the shared AppState, the wrong guess below plays no sound.
        AppState.getInstance().musicEnabled = false;
        // (target + 1) % 101 always lies in 0..100 and always differs from the target. The Done
        // action submits it just as the input button does.
        field.setText("" + (view.targetNumber + 1) % 101);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, view.attemptCount);
        assertNotNull(find(round, TextView.class, "* 시도한 횟수: 1"));
        assertFalse("sound off", shadowOf(view.wrongSound.pool).wasResourcePlayed(R.raw.wrong));
    }

    @Test
    public void historyListsEveryGuessWithItsDirection() {
        MainActivity activity = launch(true);
        AlertDialog round = startStageRound(activity);
        click(round, "입력한 숫자 모두 보기");
        assertEquals("아직 입력된 숫자가 없습니다", ShadowToast.getTextOfLatestToast());

        int target = activity.gameSurface.targetNumber;
        // (target + 50) % 101 is a sure miss within 0..100.
        int miss = (target + 50) % 101;
        enter(round, "" + miss);
        enter(round, "" + target);
        click(round, "입력한 숫자 모두 보기");
        // Each guess is followed by ↑ when it was below the target, ↓ when above, and = for the
        // hit, all joined by spaces. For example, target 30 with miss 80 gives "80↓ 30=".
        assertEquals(miss + (miss < target ? "\u2191" : "\u2193") + " " + target + "=",
                shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void stopAsksFirstAndOnlyItsStopButtonClosesTheRound() {
        MainActivity activity = launch(true);
        AlertDialog round = startStageRound(activity);
        click(round, "게임 중단");
        AlertDialog confirm = latestDialog();
        assertEquals(R.drawable.icon_stop, shadowOf(confirm).getIconId());
        assertNotNull(find(confirm, TextView.class, "게임을 중단하시겠습니까?"));
        // Cancel closes only the confirmation and leaves the round open.
        click(confirm, "* 취 소 *");
        assertFalse(confirm.isShowing());
        assertTrue(round.isShowing());

        stop(round);
        assertFalse(round.isShowing());
        // Confirming closes the round and clears the view's currentPopup.
        assertNull(activity.gameSurface.currentPopup);
    }

    @Test
    public void menuResumesFromTheStoredStageWithScoreZero() {
        // With stage 3 stored, the menu offers a button that starts from it, at score 0 with the
        // rank1 badge and a range of 0..300.
        Helpers.writeInt(3, dataFile("").getPath(), "lststg.dat", 0);
        MainActivity activity = launch(true);
        AlertDialog menu = openMenu(activity);
        click(menu, "3 Stage부터 게임 시작");
        AlertDialog round = latestDialog();
        assertEquals("Stage 3 [Score:0점]", title(round));
        assertEquals(R.drawable.badge_rank1, shadowOf(round).getIconId());
        assertNotNull(find(round, TextView.class, "0부터 ~ 300까지입니다"));
    }
}
