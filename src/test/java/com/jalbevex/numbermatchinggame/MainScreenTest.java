/*
 * Checks the main screen with Robolectric: that the game view fills the layout and draws the
 * expected picture, that the start tap leads through the loading dialog to the mode menu, and that
 * activity lifecycle calls reach the render thread and the banner. Frames are drawn by calling the
 * render thread's drawFrame on an offscreen bitmap, so pixels can be sampled without a real
 * surface. The lifecycle test drives the activity through an ActivityController so that pause,
 * resume and destroy happen at chosen points.
 */
package com.jalbevex.numbermatchinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends GameTestBase {
    /**
     * Native graphics mode makes the Canvas really rasterize, so the getPixel checks below see
     * what drawFrame painted.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gameViewFillsTheLayoutAndDrawsBackgroundBorderTitleAndStartButton() {
        MainActivity activity = launch(true);
        GameSurfaceView view = activity.gameSurface;
        assertEquals(activity.mainLayout.getWidth(), view.getWidth());
        assertEquals(activity.mainLayout.getHeight(), view.getHeight());

        // The bitmap matches the view's own screen size, so the pixel coordinates used below index
        // the same frame the view would show.
        Bitmap screen = Bitmap.createBitmap(view.screenWidth, view.screenHeight,
                Bitmap.Config.ARGB_8888);
        view.renderThread.drawFrame(new Canvas(screen));
        // Pixel (1,1) lies on the border, which is Color.GRAY (0xFF888888).
        assertEquals(Color.GRAY, screen.getPixel(1, 1));
        assertEquals(0xFFDDEEFF, screen.getPixel(view.screenWidth / 2, view.screenHeight / 2));
        // The sample point is percentOf(width, 5) in from the right edge and then 10 px further
        // in, just under the 75% line, which should fall inside the orange start button.
        int buttonX = view.screenWidth - view.percentOf(view.screenWidth, 5) - 10;
        int buttonY = view.percentOf(view.screenHeight, 75) + 10;
        assertEquals(0xFFFF8C00, screen.getPixel(buttonX, buttonY));
        // Counts pixels with a red channel under 100 in the strip left of the button near the
        // bottom. The light-blue background has red 0xDD (221), the gray border 136 and the orange
        // 255, so none of them count and only darker text strokes do.
        int dark = 0;
        for (int x = view.percentOf(view.screenWidth, 5); x < buttonX - 80; x++) {
            for (int y = view.percentOf(view.screenHeight, 80) - 12; y < view.screenHeight - 8; y++) {
                if (Color.red(screen.getPixel(x, y)) < 100)
                    dark++;
            }
        }
        assertTrue("title lines drawn", dark > 300);
    }

    @Test
    public void tapOnStartButtonShowsTheAdWaitThenTheModeMenu() {
        MainActivity activity = launch(true);
        GameSurfaceView view = activity.gameSurface;
        // A full down/up pair at (40,40), well away from the button, must open no dialog.
        touch(view, MotionEvent.ACTION_DOWN, 40, 40);
        touch(view, MotionEvent.ACTION_UP, 40, 40);
        assertNull(latestDialog());

        tapStartButton(view);
        AlertDialog loading = latestDialog();
        assertEquals("잠시 후 광고", title(loading));
        assertNotNull(find(loading, TextView.class, "게임 데이터를 읽고 있습니다. 잠시 기다려 주십시오...\n"));
        // After one idle step the interstitial has been requested once, and the loading dialog is
        // still up.
        idle(1);
        assertEquals(1, activity.gameOverlay.interstitialShows);
        assertTrue(loading.isShowing());

        // The second step closes the loading dialog and replaces it with the mode menu.
        idle(1);
        assertFalse(loading.isShowing());
        AlertDialog menu = latestDialog();
        assertEquals("게임 방식 선택", title(menu));
        assertNotNull(find(menu, Button.class, "Stage 게임"));
        assertNotNull(find(menu, Button.class, "User 설정 게임"));
        assertNotNull(find(menu, Button.class, "[ 닫 기 ]"));
        // This test writes no stage, so the menu lacks the line about starting from the highest
        // stage reached.
        assertNull(find(menu, TextView.class, "\n* 이전에 도달했던 최고로 높은 스테이지부터 게임 시작"));
    }

    @Test
    public void pauseResumeAndDestroyReachTheRenderThreadAndTheBanner() {
        ActivityController<MainActivity> controller = start(true);
        MainActivity activity = controller.get();
        AdManager overlay = activity.gameOverlay;
        assertSame(activity.mainLayout, overlay.banner.getParent());

        controller.pause();
        assertNull(activity.gameSurface.renderThread);
        assertTrue(overlay.bannerPaused);
        controller.resume();
        assertNotNull(activity.gameSurface.renderThread);
        assertFalse(overlay.bannerPaused);

        // The reference is kept because destroyBanner sets overlay.banner to null, and the
        // assertion still needs the removed view.
        TextView banner = overlay.banner;
        controller.pause().stop().destroy();
        assertNull(banner.getParent());
    }
}
