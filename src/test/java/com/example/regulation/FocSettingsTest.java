/*
 * Tests the FOC settings page against an EscStandIn whose motorConfig and appConfig arrays hold
 * the values the page reads and writes. Each test reaches the page through the dashboard's
 * settings button. It then picks values, saves, resets or runs calibrations, and checks both the
 * shown rows and the bytes the device stored. Saves wait for the device's acknowledgements and
 * fail after 5 s without them.
 */
package com.example.regulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.regulation.Dialog.DemoDialog;
import com.example.regulation.Dialog.MotorDialog;
import com.example.regulation.Dialog.SaveDialog;
import com.example.regulation.Dialog.StartDateDialog;
import com.example.regulation.Layout.FirstSetLayout2;
import com.snail.regulation.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.EscStandIn;

public class FocSettingsTest extends AppTestBase {
    private final EscStandIn esc = new EscStandIn("ESDM FOC 160A", "C4:7F:51:00:00:02", true);
    private ActivityController<FirstSetLayout2> controller;

    private FirstSetLayout2 open() throws Exception {
        controller = openSettings(esc, FirstSetLayout2.class);
        return controller.get();
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void showsTheDeviceValuesAndTheNewVersionDot() throws Exception {
        FirstSetLayout2 page = open();
        assertEquals(page.getString(R.string.mode2), value(page, R.id.OperMode));
        assertEquals("60%", value(page, R.id.DragBrake));
        assertEquals("70%", value(page, R.id.MaxBreakBtn));
        assertEquals("Level 6", value(page, R.id.Punch));
        assertEquals("Level 7", value(page, R.id.TrailingAcc));
        // The cutoff row combines the voltage per cell with a translated level word.
        assertEquals("3.0V/Cell(" + page.getString(R.string.middle) + ")", value(page, R.id.Cutoff));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ThrottleDes).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.NewVersionImg).getVisibility());
    }

    @Test
    public void olderFirmwareHidesTheNewRowsAndTheDot() throws Exception {
        // Writing version "2.9" at appConfig offsets 32 and 40, with field widths 8 and 16, marks
        // the firmware as older.
        EscStandIn.setAscii(esc.appConfig, 32, "2.9", 8);
        EscStandIn.setAscii(esc.appConfig, 40, "ESDM V2.9", 16);
        FirstSetLayout2 page = open();
        assertEquals(View.GONE, page.findViewById(R.id.ThrottleDes).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.NewVersionImg).getVisibility());
    }

    @Test
    public void aChangeIsSavedInTwoAcknowledgedSteps() throws Exception {
        FirstSetLayout2 page = open();
        pick(page, R.id.DragBrake, 3);
        pick(page, R.id.Punch, 9);
        assertEquals("30%", value(page, R.id.DragBrake));
        // Punch is shown as its position plus one, so position 9 reads "Level 10".
        assertEquals("Level 10", value(page, R.id.Punch));
        page.findViewById(R.id.FirstSetSaveBtn).performClick();
        SaveDialog save = (SaveDialog) shownPopup();
        idle(10);
        assertEquals("", save.messageText.getText().toString());
        // Both writes have landed after 10 ms: motorConfig[3] holds the drag brake and
        // appConfig[2] the punch.
        assertEquals(3, esc.motorConfig[3]);
        assertEquals(9, esc.appConfig[2]);
        idle(5000);
        // An empty message that stays empty after 5 s means the save never fell into the failure
        // path.
        assertEquals("", save.messageText.getText().toString());
        save.dismiss();
        page.findViewById(R.id.FirstSetLayout_RetrunBtn).performClick();
        // After a successful save, return finishes at once without asking.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aSaveWithoutTheSecondAckFailsAfter5s() throws Exception {
        FirstSetLayout2 page = open();
        esc.answer = false;
        page.findViewById(R.id.FirstSetSaveBtn).performClick();
        SaveDialog save = (SaveDialog) shownPopup();
        idle(4900);
        // The message still reads "saving" at 4.9 s and turns to the error at exactly 5 s.
        assertEquals(page.getString(R.string.saveing), save.messageText.getText().toString());
        idle(100);
        assertEquals(page.getString(R.string.saveerro), save.messageText.getText().toString());
    }

    @Test
    public void resetWritesTheDefaults() throws Exception {
        esc.motorConfig[3] = 1;
        FirstSetLayout2 page = open();
        assertEquals("10%", value(page, R.id.DragBrake));
        page.findViewById(R.id.ResetBtn).performClick();
        idle(10);
        assertEquals("60%", value(page, R.id.DragBrake));
        // The defaults put 6 in motorConfig[3], shown as "60%", and 1 in appConfig[18].
        assertEquals(6, esc.motorConfig[3]);
        assertEquals(1, esc.appConfig[18]);
        assertEquals(page.getString(R.string.savesucc), ShadowToast.getTextOfLatestToast());
        // A second reset with answer off must end in the save error toast once 5 s have passed.
        esc.answer = false;
        page.findViewById(R.id.ResetBtn).performClick();
        idle(5000);
        assertEquals(page.getString(R.string.saveerro), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWithChangesOffersSaveOrLeave() throws Exception {
        FirstSetLayout2 page = open();
        pick(page, R.id.Lipo, 3);
        page.findViewById(R.id.FirstSetLayout_RetrunBtn).performClick();
        // An unsaved pick makes return ask instead of leaving; confirming saves Lipo position 3
        // into motorConfig[6] and then leaves.
        assertFalse(page.isFinishing());
        StartDateDialog ask = (StartDateDialog) shownPopup();
        ask.sureButton.performClick();
        idle(10);
        assertEquals(3, esc.motorConfig[6]);
        assertTrue(page.isFinishing());
    }

    @Test
    public void throttleCalibrationRecordsAndWritesTheThreePositions() throws Exception {
        FirstSetLayout2 page = open();
        page.findViewById(R.id.HandSetBtn).performClick();
        DemoDialog demo = (DemoDialog) shownPopup();
        float[] positions = {1.52f, 1.98f, 1.02f};
        for (float p : positions) {
            esc.throttlePulse = p;
            // 150 ms lets the popup sample the pulse, which is shown with three decimals.
            idle(150);
            assertEquals(String.format(java.util.Locale.ENGLISH, "%.3f", p), demo.valueText.getText().toString());
            demo.findViewById(R.id.DemoNextBtn).performClick();
        }
        idle(10);
        assertEquals(1.02f, AppActivity.minThrottle, 0.001f);
        // The first two positions are stored in microseconds at appConfig offsets 10 and 14: 1.52
        // becomes 1,520,000 and 1.98 becomes 1,980,000.
        assertEquals(1_520_000, AppActivity.int32(esc.appConfig, 10));
        assertEquals(1_980_000, AppActivity.int32(esc.appConfig, 14));
        assertEquals(page.getString(R.string.setsucc), ShadowToast.getTextOfLatestToast());
        assertFalse(demo.isShow());
        page.findViewById(R.id.HandSetBtn).performClick();
        // The pulse is left at 1.02 for all three steps, and a run whose positions are all equal
        // must fail.
        for (int i = 0; i < 3; i++) {
            idle(150);
            demo.findViewById(R.id.DemoNextBtn).performClick();
        }
        assertEquals(page.getString(R.string.fail1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void motorCheckStopsOnAFaultAndOtherwiseDetects() throws Exception {
        FirstSetLayout2 page = open();
        // With this fault flag set, the motor check shows the fault toast and opens no popup.
        esc.stateFlags = 0x10;
        page.findViewById(R.id.MotorSetBtn).performClick();
        idle(10);
        assertEquals(page.getString(R.string.MosToptTip), ShadowToast.getTextOfLatestToast());
        esc.stateFlags = 0;
        page.findViewById(R.id.MotorSetBtn).performClick();
        idle(10);
        ((MotorDialog) shownPopup()).sureButton.performClick();
        idle(10);
        assertEquals(page.getString(R.string.mtck_setsucc), ShadowToast.getTextOfLatestToast());
        // A detect result of 0 turns the same steps into the failure toast.
        esc.detectResult = 0;
        page.findViewById(R.id.MotorSetBtn).performClick();
        idle(10);
        ((MotorDialog) shownPopup()).sureButton.performClick();
        idle(10);
        assertEquals(page.getString(R.string.fail2), ShadowToast.getTextOfLatestToast());
    }
}
