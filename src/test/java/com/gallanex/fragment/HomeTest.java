/*
 * Covers the home screen's back handling and its navigation drawer. The back test runs three
 * activities in turn within one test, so each answer carries into the next. Remind later keeps the
 * rating prompt coming, rating sends the user to the store, and only after that does back show the
 * exit confirmation. The drawer test opens and closes the drawer with the menu button and reads
 * the version shown by the info entry.
 */
package com.gallanex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.audio.voicechanger.music.editor.R;
import com.gallanex.TestSupport;
import com.gallanex.activity.MainActivity;
import com.gallanex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void backAsksToRateUntilRatedThenAsksToExit() {
        MainActivity main = Host.start();
        main.onBackPressed();
        TestSupport.idle();
        TestSupport.dialogView(R.id.btn_remind_later).performClick();
        assertTrue(main.isFinishing());

        // A fresh MainActivity is built directly. Remind later did not stop the rating prompt from
        // coming back.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        TestSupport.idle();
        TestSupport.dialogView(R.id.btn_rate).performClick();
        assertTrue(main.isFinishing());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        TestSupport.idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing the exit dialog does not finish the activity; only its positive button does.
        assertFalse(main.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuButtonOpensTheDrawerWhoseInfoShowsTheVersion() {
        MainActivity main = Host.start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.ivNavi).performClick();
        frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        main.findViewById(R.id.viewInfo).performClick();
        TestSupport.idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.version) + ": 5.0", message.getText().toString());

        ShadowDialog.getLatestDialog().dismiss();
        // A second tap on the same button closes the drawer again.
        main.findViewById(R.id.ivNavi).performClick();
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /** Lets the drawer's slide run its course and draws a frame, as the display would. */
    private static void frames(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = main.getWindow().getDecorView();
        // The bitmap matches the decor's laid-out size, and what is drawn into it is thrown away;
        // only the drawing pass matters.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        TestSupport.idle();
    }
}
