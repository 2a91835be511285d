/*
 * Checks how MainActivity starts and ends. It covers the terms dialog on a first start and what
 * agreeing or declining does, and the direct start once agreed.dat exists. It also covers the quit
 * dialog and its menu item, the permission notice and the request that follows it, and opening a
 * link. Each exit call is caught through the base class's trap, so a test can check the status
 * without the JVM stopping.
 */
package com.jalbevex.numbermatchinggame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends GameTestBase {
    @Test
    public void firstLaunchShowsTermsThatBackKeepsAndAgreeingOpensTheGame() {
        MainActivity activity = launch(false);
        AlertDialog terms = latestDialog();
        assertEquals("이용약관", title(terms));
        assertTrue(shadowOf(terms).getMessage().toString().startsWith("제1장 총칙"));
        // No game view exists before the terms are accepted.
        assertNull(activity.gameSurface);
        // The terms dialog is modal, so Back leaves it open.
        terms.onBackPressed();
        assertTrue(terms.isShowing());

        click(terms, "[ 동 의 ]");
        assertTrue(dataFile("agreed.dat").exists());
        // Once the terms are agreed, the game view is the first child of mainLayout.
        assertSame(activity.gameSurface, activity.mainLayout.getChildAt(0));
    }

    @Test
    public void decliningTheTermsEndsTheApp() {
        MainActivity activity = launch(false);
        // Set before the click, because declining calls exit.
        trapExit();
        click(latestDialog(), "앱종료");
        assertEquals(Integer.valueOf(0), exitTrap.status);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToTheGame() {
        MainActivity activity = launch(true);
        // With the agreement file present, no dialog is shown at all.
        assertNull(latestDialog());
        assertSame(activity.gameSurface, activity.mainLayout.getChildAt(0));
    }

    @Test
    public void backAsksBeforeQuittingAndTheQuitItemEndsTheApp() {
        MainActivity activity = launch(true);
        trapExit();
        activity.onBackPressed();
        AlertDialog quit = latestDialog();
        assertEquals("앱종료 메뉴", title(quit));
        click(quit, "[ 취 소 ]");
        assertFalse(quit.isShowing());
        // Cancelling only closes the quit dialog, and no exit was asked for.
        assertNull(exitTrap.status);

        activity.onBackPressed();
        click(latestDialog(), "앱종료");
        assertEquals(Integer.valueOf(0), exitTrap.status);
        assertTrue(activity.isFinishing());

        // Reset so that the menu item's exit is seen on its own.
        exitTrap.status = null;
        // Here the trap's SecurityException comes out of clickMenuItem, so the test expects it to
        // be thrown.
        assertThrows(SecurityException.class, () -> shadowOf(activity).clickMenuItem(1));
        assertEquals(Integer.valueOf(0), exitTrap.status);
    }

    @Test
    public void permissionNoticeRequestsOnlyTheMissingPermissions() {
        MainActivity activity = launch(true);
        // CAMERA is granted beforehand, so only the other permission is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Shows the terms again with a permission list, and agreeing leads on to the notice.
        activity.showAgreement(null, new String[] {
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE });
        click(latestDialog(), "[ 동 의 ]");
        AlertDialog notice = latestDialog();
        assertEquals("접근 권한 고지서\n(Access Permission Notice)", title(notice));

        click(notice, "다음(next)");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1, with the already granted permission left out of the request.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                request.requestedPermissions);
    }

    @Test
    public void openUrlStartsAViewIntent() {
        MainActivity activity = launch(true);
        activity.openUrl("https://example.org/help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The link goes out as an ACTION_VIEW intent with the address as its data.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/help"), intent.getData());
    }
}
