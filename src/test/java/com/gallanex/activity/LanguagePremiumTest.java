/*
 * Drives the language picker and the premium screen through their views and checks what each
 * leaves behind: the saved language and the next activity, or the premium flag and a toast after
 * an unpaid purchase answer. Each test builds its own activity. Steps that depend on timing move
 * the main looper's clock by hand instead of waiting.
 */
package com.gallanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.audio.voicechanger.music.editor.R;
import com.gallanex.TestSupport;
import com.gallanex.fragment.PremiumOptionsFragment;
import com.gallanex.util.LocaleHelper;
import com.gallanex.util.MyApplication;
import com.gallanex.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LanguagePremiumTest {
    @Test
    public void searchThenContinueSavesTheLanguageAndOpensMain() {
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(16, list.getAdapter().getItemCount());
        ((EditText) screen.findViewById(R.id.edt_search)).setText("fran");
        // Typing does not filter at once. After 200 ms the list still holds all 16 rows, and 50 ms
        // later only the match is left, so the filter runs after a delay longer than 200 ms and no
        // longer than 250 ms from the text change.
        idleFor(200);
        assertEquals(16, list.getAdapter().getItemCount());
        idleFor(50);
        assertEquals(1, list.getAdapter().getItemCount());
        RadioButton row = (RadioButton) TestSupport.row(list, 0);
        assertEquals("Français", row.getText().toString());
        row.performClick();

        View next = screen.findViewById(R.id.continue_button);
        assertEquals(View.VISIBLE, next.getVisibility());
        // Continue stores the chosen row's code, fr for Français, and then hands over to
        // MainActivity, which is why the screen is finishing.
        next.performClick();
        assertEquals("fr", PrefManager.getInstance().get(LocaleHelper.KEY_LANGUAGE, String.class));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void purchaseAnsweredUnpaidLeavesPremiumOff() {
        // Opened with the dialog origin extra, the screen is expected to start on
        // PremiumOptionsFragment in main_layout.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class)
                .putExtra(PremiumActivity.EXTRA_SHOW_FROM_KEY, PremiumActivity.FROM_DIALOG_VALUE);
        PremiumActivity screen = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof PremiumOptionsFragment);
        screen.findViewById(R.id.tv_buy).performClick();
        // Draining the looper lets the purchase answer arrive. An unpaid answer must leave premium
        // off, show purchase_failed and keep the screen open.
        TestSupport.idle();
        assertFalse(MyApplication.getInstance().isPremium());
        assertEquals(screen.getString(R.string.purchase_failed), TestSupport.toastText());
        assertFalse(screen.isFinishing());
    }

    /**
     * Moves the main looper's clock forward by ms and runs whatever falls due, so delayed posts
     * fire without real waiting.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
