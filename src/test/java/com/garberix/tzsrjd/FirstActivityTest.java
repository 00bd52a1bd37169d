/*
 * Robolectric tests drive FirstActivity through its timed launch: a logo, then at 3600 ms either a
 * privacy dialog or, for a user whose consent is already stored, the game screen 1000 ms later.
 * The started field holds the looper time of the launch, so idleUntil can move the clock to an
 * offset from it; start, startPastLogo or the rotation test must set it before any idleUntil call.
 * Consent is read from the "HS_data" preferences under "PrivacyPolicy", which the agree path
 * writes and the decline path leaves false.
 */
package com.garberix.tzsrjd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs each job of the launch screen from FirstActivity as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /** Main-looper time at which FirstActivity was started. */
    private long started;

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the given time after the start (showing the screen takes frames). */
    private void idleUntil(long millis) {
        // setup() already advances the clock by drawing frames, so only the remainder is idled:
        // started 100, now 116, idleUntil(3600) idles 3584 ms.
        idle(started + millis - SystemClock.uptimeMillis());
    }

    private FirstActivity start() {
        // Taken before setup() so that the frame time spent in setup counts toward the offsets the
        // tests check.
        started = SystemClock.uptimeMillis();
        return Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    private static boolean storedConsent() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HS_data", Context.MODE_PRIVATE)
                .getBoolean("PrivacyPolicy", false);
    }

    /** Starts FirstActivity and waits out the 3600 ms of the logo. */
    private FirstActivity startPastLogo() {
        FirstActivity activity = start();
        idleUntil(3600);
        return activity;
    }

    private static void assertOpenedGame(FirstActivity activity) {
        // This consumes the recorded intent; if none was started it is null and getComponent
        // throws, failing the test.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoScreen_showsLogoThenDialogAt3600ms() {
        FirstActivity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ImageView logo = (ImageView) content.getChildAt(0);
        assertNotNull(logo.getDrawable());

        // Checking 3599 and then 3600 pins the dialog to the exact millisecond.
        idleUntil(3599);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idleUntil(3600);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("【隐私协议】", shadowOf(dialog).getTitle().toString());
        assertEquals("退出游戏", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button is the agree button and the positive one exits, so the tests click
        // NEGATIVE to agree.
        assertEquals("同意进入", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logoScreen_swallowsBackAndHomeOnly() {
        FirstActivity activity = start();
        // Back and Home are consumed with true; any other key returns false and takes the default
        // handling.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void agree_storesConsentAndStartsMainActivity() {
        FirstActivity activity = startPastLogo();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling zero runs only tasks already due, so the consent is written at once while the
        // game start waits another 1000 ms.
        idle(0);
        assertTrue(storedConsent());
        assertNull(shadowOf(activity).getNextStartedActivity());

        idle(1000);
        assertOpenedGame(activity);
    }

    @Test
    public void returningUser_skipsDialogAndStartsMainActivity() {
        // commit() writes synchronously, so the flag is in place before FirstActivity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("HS_data", Context.MODE_PRIVATE).edit()
                .putBoolean("PrivacyPolicy", true).commit();
        FirstActivity activity = startPastLogo();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 4600 is the 3600 ms logo plus a 1000 ms delay.
        idleUntil(4599);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleUntil(4600);
        assertOpenedGame(activity);
    }

    @Test
    public void rotation_dropsTheOldScreensPendingTasks() {
        started = SystemClock.uptimeMillis();
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        // Recreating at 1000 ms means the old screen's 3600 ms task must not show a dialog at
        // 4000, while the new screen's dialog comes near 4600, reached by the idle(1000) below.
        idleUntil(1000);
        controller.recreate();
        idleUntil(4000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        idle(1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        // Recreating 500 ms into the 1000 ms wait must still give exactly one game start; it is
        // read from the application because the new screen is another instance.
        controller.recreate();
        idle(5000);
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void dialog_isNotCancelable() {
        startPastLogo();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After back and 5000 ms the dialog is still shown and no consent is stored.
        dialog.onBackPressed();
        idle(5000);
        assertTrue(dialog.isShowing());
        assertFalse(storedConsent());
    }

    /** Turns the System.exit(0) that ends the app into an exception the test can see. */
    private static class ExitTrap extends SecurityManager {
        /**
         * Allowing every other permission leaves only exit blocked.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void decline_goesHomeThenExits() {
        FirstActivity activity = startPastLogo();
        // Installed after the screen is set up and removed in finally, so other tests run without
        // it.
        System.setSecurityManager(new ExitTrap());
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_MAIN, home.getAction());
            assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            assertFalse(storedConsent());

            // The exit is scheduled after the home intent; idling 300 ms runs it, and the trap's
            // exception leaves the looper into assertThrows.
            SecurityException exit = assertThrows(SecurityException.class, () -> idle(300));
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
