package com.tv.onweb.ActivityCode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tv.onweb.R;
import com.tv.onweb.TvApplication;
import com.tv.onweb.utils.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActiveActivityTest {
    private static final int[] ROLLERS = {R.id.activecode_1, R.id.activecode_2, R.id.activecode_3, R.id.activecode_4, R.id.activecode_5};

    private ActivityController<ActiveActivity> ctl;

    private ActiveActivity start(String code) {
        ((TvApplication) RuntimeEnvironment.getApplication()).setSerialNum("SN42");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveActivity.class).putExtra("active_code", code);
        ctl = Robolectric.buildActivity(ActiveActivity.class, intent).setup();
        return ctl.get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static char letter(ActiveActivity activity, int roller) {
        return (char) ('A' + ((ActiveCodePicker) activity.findViewById(ROLLERS[roller])).getValue());
    }

    @Test
    public void showsTheCodeOnTheRollersAfterASecondAndExpiresWhenTheCountDownRunsOut() {
        ActiveActivity activity = start("QWERT");
        assertEquals("SN42", ((TextView) activity.findViewById(R.id.tv_sn)).getText().toString());
        assertEquals(utils.getMacAddress("SN42").toUpperCase(), ((TextView) activity.findViewById(R.id.tv_mac_address)).getText().toString());

        idle(1200);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 5; i++)
            shown.append(letter(activity, i));
        assertEquals("QWERT", shown.toString());
        assertEquals("04:59", ((TextView) activity.findViewById(R.id.activecode_count_down)).getText().toString());
        idle(500);
        assertEquals('T', letter(activity, 4));
        assertFalse(activity.isFinishing());

        idle(CountDownView.COUNT_DOWN_MILLIS);
        assertTrue(activity.isFinishing());
        assertEquals(ActiveActivity.RESULT_EXPIRED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRollerWhoseCharacterIsNoLetterKeepsSpinning() {
        ActiveActivity activity = start("AB3DE");
        idle(1200);
        char third = letter(activity, 2);
        idle(50);
        assertNotEquals(third, letter(activity, 2));
        assertEquals('B', letter(activity, 1));
        assertEquals('E', letter(activity, 4));

        // the spin ends with the screen
        ctl.pause().stop().destroy();
        third = letter(activity, 2);
        idle(200);
        assertEquals(third, letter(activity, 2));
    }
}
