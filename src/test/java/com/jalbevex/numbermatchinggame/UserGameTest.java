/*
 * Plays user-configured rounds: the settings dialog takes a start number, an end number and an
 * attempt limit, and the round then uses that range and limit. Unlike stage rounds, these rounds
 * show no score, offer no next stage and never write lststg.dat or mxscr.dat. Invalid settings
 * produce a message dialog and start no round, which the test sees because maxAttempts stays 0.
 */
package com.jalbevex.numbermatchinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserGameTest extends GameTestBase {
    /** The menu's "User 설정 게임", the three fields filled in order, then "게임 시작". */
    static AlertDialog setUp(MainActivity activity, String start, String end, String tries) {
        click(openMenu(activity), "User 설정 게임");
        AlertDialog settings = latestDialog();
        assertEquals("게임 조건 설정", title(settings));
        // The three fields are filled in the order they appear under the first EditText's parent.
        // The separate field counter skips the label views between them, so all three fields must
        // share that parent.
        ViewGroup column = (ViewGroup) find(settings, EditText.class, null).getParent();
        String[] texts = { start, end, tries };
        for (int i = 0, field = 0; i < column.getChildCount(); i++) {
            if (column.getChildAt(i) instanceof EditText)
                ((EditText) column.getChildAt(i)).setText(texts[field++]);
        }
        click(settings, "게임 시작");
        // On refused settings the newest dialog is the error message rather than a round, which
        // the second test relies on.
        return latestDialog();
    }

    @Test
    public void userGamePlaysTheChosenRangeAndLimitWithoutScore() {
        MainActivity activity = launch(true);
        GameSurfaceView view = activity.gameSurface;
        AlertDialog round = setUp(activity, "5", "9", "3");
        assertEquals("User 설정 게임", title(round));
        assertEquals(R.drawable.icon_puzzle, shadowOf(round).getIconId());
        assertNotNull(find(round, TextView.class, "5부터 ~ 9까지입니다"));
        assertNotNull(find(round, TextView.class, "랜덤 숫자를 3번 이내로 맞추십시오"));
        // A user round's card is black with white text, unlike the yellow stage card.
        assertTrue(shadowOf(find(round, WebView.class, null)).getLastLoadDataWithBaseURL().data
                .contains("background-color:rgb(0,0,0);color:white"));

        // The guess is the end of the range that is not the target (9 when the target is 5, 5
        // otherwise), so it is always a miss.
        enter(round, "" + (view.targetNumber == 5 ? 9 : 5));
        enter(round, "" + view.targetNumber);
        assertNotNull(find(round, TextView.class, "맞췄습니다!!"));
        assertEquals(View.INVISIBLE, find(round, Button.class, "다음 스테이지").getVisibility());
        assertFalse(dataFile("lststg.dat").exists());
        assertFalse(dataFile("mxscr.dat").exists());
    }

    @Test
    public void refusesStartAboveEndAndTooFewTriesThenEndsAtTheLastMiss() {
        MainActivity activity = launch(true);
        GameSurfaceView view = activity.gameSurface;
        // A start above the end, and an empty or zero attempt limit, are each refused with their
        // own message.
        assertEquals("시작 숫자가 마지막 숫자보다 크면 안 됩니다",
                shadowOf(setUp(activity, "9", "5", "3")).getMessage());
        assertEquals("제한 시도 횟수가 너무 작습니다", shadowOf(setUp(activity, "5", "9", "")).getMessage());
        assertEquals("제한 시도 횟수가 너무 작습니다", shadowOf(setUp(activity, "5", "9", "0")).getMessage());
        assertEquals("no round started", 0, view.maxAttempts);

        AlertDialog round = setUp(activity, "5", "9", "3");
        for (int miss = 1; miss <= 3; miss++)
            enter(round, "" + ((view.targetNumber - 5 + miss) % 5 + 5));
        assertNotNull(find(round, TextView.class, "X 맞추기 실패...\n제한 시도 횟수에 도달하였습니다.\n- Game Over -"));
        // No record dialog follows the game over, and no stage file is written.
        assertSame(round, latestDialog());
        assertFalse(dataFile("lststg.dat").exists());
    }
}
