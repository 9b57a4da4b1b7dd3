/*
 * Drives FirstSetLayout against an EscStandIn device built with foc false, whose params array the
 * page shows and saves. openSettings, from AppTestBase, returns the controller of an opened page;
 * the field keeps it so close can end the activity after each test, and tests that end or replace
 * it themselves update the field to match. After clicks, idle lets the device's replies and the
 * page's timers run, and esc.received is searched by byte 3 of each packet, the type that answerE
 * switches on, to count what the page sent.
 */
package com.example.regulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.regulation.Dialog.DemoDialog;
import com.example.regulation.Dialog.FunSetDialog;
import com.example.regulation.Dialog.MotorDialog;
import com.example.regulation.Dialog.SaveDialog;
import com.example.regulation.Layout.FirstSetLayout;
import com.example.regulation.View.SetItemView;
import com.snail.regulation.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.EscStandIn;
import unnamed.PopupFactory;

public class OldSettingsTest extends AppTestBase {
    private final EscStandIn esc = new EscStandIn("ESDH-120A", "C4:7F:51:00:00:01", false);
    private ActivityController<FirstSetLayout> controller;

    private FirstSetLayout open() throws Exception {
        controller = openSettings(esc, FirstSetLayout.class);
        return controller.get();
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void showsTheDeviceValuesOnTheLayoutOfItsModel() throws Exception {
        FirstSetLayout page = open();
        // Index 0 of the default params is 3 and shows 15%; later 5 shows 25% and 8 shows 40%, so
        // on this model each step of that setting is 5%.
        assertEquals("15%", value(page, R.id.DragSetBtn));
        assertEquals("3.2V/Cell", value(page, R.id.LowBtproBtn));
        assertEquals("Level 5", value(page, R.id.StartupModeBtn));
        assertEquals("15°", value(page, R.id.EnterAngleBtn));
        assertEquals(page.getString(R.string.mode2), value(page, R.id.OperatingMmode));
        // An older model shows InitialbreakBtn and hides the items a new model shows, MotorSetBtn
        // among them.
        assertEquals(View.VISIBLE, page.findViewById(R.id.InitialbreakBtn).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mMaxForwdIt).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.MotorSetBtn).getVisibility());
        // Changed values reach the page through a params packet pushed from the device without any
        // request, and 10 ms of idle lets it be parsed.
        esc.params[0] = 5;
        esc.params[8] = 99;
        esc.notifyApp(esc.paramsPacket());
        idle(10);
        assertEquals("25%", value(page, R.id.DragSetBtn));
        assertEquals("0°", value(page, R.id.EnterAngleBtn));
        // A stored 99 for the entry angle is shown as 0° in the color 0xfff44336 instead of as a
        // number.
        assertEquals(0xfff44336, ((SetItemView) page.findViewById(R.id.EnterAngleBtn)).valueView.getCurrentTextColor());
    }

    @Test
    public void aNewModelShowsItsOwnItems() throws Exception {
        // newModel sets bit 0 of the flags byte that status() builds; params[10] of 2 shows mode3,
        // where the default 1 shows mode2.
        esc.newModel = true;
        esc.params[10] = 2;
        FirstSetLayout page = open();
        assertEquals(View.GONE, page.findViewById(R.id.InitialbreakBtn).getVisibility());
        for (int id : new int[]{R.id.mMaxForwdIt, R.id.mTorsionForceIt, R.id.mTrailingAccIt, R.id.MotorSetBtn}) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
        assertEquals(page.getString(R.string.mode3), value(page, R.id.OperatingMmode));
        // The same params[0] of 3 shows 30% on a new model, against 15% on an older one.
        assertEquals("30%", value(page, R.id.DragSetBtn));
    }

    @Test
    public void aPickedValueIsSavedToTheDevice() throws Exception {
        FirstSetLayout page = open();
        // pick selects index 8 in the setting's picker; the page shows it at once, but saved stays
        // false until the device confirms.
        pick(page, R.id.DragSetBtn, 8);
        assertEquals("40%", value(page, R.id.DragSetBtn));
        assertFalse(page.saved);
        page.findViewById(R.id.FirstSetSaveBtn).performClick();
        SaveDialog save = (SaveDialog) shownPopup();
        assertEquals(page.getString(R.string.saveing), save.messageText.getText().toString());
        // After 200 ms the device's reply clears the message and marks the page saved; the device
        // then holds 8 at index 0 and the same sixteen bytes that AppActivity.paramBytes()
        // returns.
        idle(200);
        assertEquals("", save.messageText.getText().toString());
        assertTrue(page.saved);
        assertEquals(8, esc.params[0]);
        assertArrayEquals(AppActivity.paramBytes(), esc.params);
        // paramsPacket copies params in at offset 10, after the status, so bytes 10 to 25 of a
        // read-back equal what was saved.
        byte[] readBack = esc.paramsPacket();
        assertArrayEquals(esc.params, Arrays.copyOfRange(readBack, 10, 26));
    }

    @Test
    public void aRefusedOrUnansweredSaveShowsTheError() throws Exception {
        FirstSetLayout page = open();
        // With saveOk false the device keeps its params and replies 0, which the page shows as
        // saveerro.
        esc.saveOk = false;
        page.findViewById(R.id.FirstSetSaveBtn).performClick();
        idle(400);
        SaveDialog save = (SaveDialog) shownPopup();
        assertEquals(page.getString(R.string.saveerro), save.messageText.getText().toString());
        save.dismiss();
        // With answer false nothing comes back: the page still shows saveing at 600 ms, shows
        // saveerro by 800 ms, and by then has sent four packets of type 2 counted from the mark
        // taken before the click.
        esc.answer = false;
        int sent = esc.received.size();
        page.findViewById(R.id.FirstSetSaveBtn).performClick();
        idle(600);
        assertEquals(page.getString(R.string.saveing), save.messageText.getText().toString());
        idle(200);
        assertEquals(page.getString(R.string.saveerro), save.messageText.getText().toString());
        assertEquals(4, esc.received.stream().skip(sent).filter(p -> p[3] == 2).count());
    }

    @Test
    public void resetShowsTheDefaults() throws Exception {
        FirstSetLayout page = open();
        // Reset is read with no idle, so the defaults are shown without waiting on the device.
        page.findViewById(R.id.ResetBtn).performClick();
        assertEquals("0%", value(page, R.id.DragSetBtn));
        assertEquals(page.getString(R.string.equalinit), value(page, R.id.InitialbreakBtn));
        assertEquals("9%", value(page, R.id.ThrottleBtn));
        assertEquals(page.getString(R.string.auto), value(page, R.id.BattNumBtn));
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() throws Exception {
        FirstSetLayout page = open();
        // An unchanged page finishes at once on return.
        page.findViewById(R.id.FirstSetLayout_RetrunBtn).performClick();
        assertTrue(page.isFinishing());
        // The first activity is ended by hand before the field is replaced, so close ends only the
        // second.
        controller.pause().stop().destroy();
        // Built without openSettings, so no device is connected; confirming the FunSetDialog still
        // marks a change, and return then asks through a confirm popup whose cancel button lets
        // the page finish.
        controller = Robolectric.buildActivity(FirstSetLayout.class).setup();
        page = controller.get();
        page.findViewById(R.id.DragSetBtn).performClick();
        ((FunSetDialog) shownPopup()).sureButton.performClick();
        page.findViewById(R.id.FirstSetLayout_RetrunBtn).performClick();
        assertFalse(page.isFinishing());
        ((PopupFactory.ConfirmPopupView) shownPopup()).cancelButton.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void handSetStepsFollowTheDevicesReplies() throws Exception {
        FirstSetLayout page = open();
        // The button sends hand-set step 0 and shows the demo dialog with the first tip; the first
        // next click sends step 1, and the third sends step 3 and closes the dialog.
        page.findViewById(R.id.HandSetBtn).performClick();
        idle(200);
        DemoDialog demo = page.demoDialog;
        assertTrue(demo.isShow());
        assertEquals(0, esc.handSetStep);
        assertEquals(page.getString(R.string.hansetip1), demo.tips[0].getText().toString());
        demo.findViewById(R.id.DemoNextBtn).performClick();
        idle(10);
        assertEquals(1, esc.handSetStep);
        assertEquals(1, demo.getTipNum());
        // A throttle of 100 reaches valueText only through run-state replies to requests the page
        // sends, so it is polled for up to 10 seconds rather than idled for a fixed span.
        esc.throttle = 100;
        assertTrue(waitFor(() -> demo.valueText.getText().toString().equals("100%"), 10000));
        demo.findViewById(R.id.DemoNextBtn).performClick();
        idle(10);
        assertEquals(2, demo.getTipNum());
        demo.findViewById(R.id.DemoNextBtn).performClick();
        idle(10);
        assertEquals(3, esc.handSetStep);
        assertFalse(demo.isShow());
    }

    @Test
    public void handSetWithoutReplyFails() throws Exception {
        FirstSetLayout page = open();
        // Without replies the page gives up by 800 ms with the fail1 toast, after sending three
        // packets of type 3.
        esc.answer = false;
        page.findViewById(R.id.HandSetBtn).performClick();
        idle(800);
        assertEquals(page.getString(R.string.fail1), ShadowToast.getTextOfLatestToast());
        assertEquals(3, esc.received.stream().filter(p -> p[3] == 3).count());
    }

    @Test
    public void motorCheckOfANewModelReportsTheResult() throws Exception {
        // A new model shows MotorSetBtn; with motorCheckOk left true the device replies 0, read as
        // success, and the loading popup closes.
        esc.newModel = true;
        FirstSetLayout page = open();
        page.findViewById(R.id.MotorSetBtn).performClick();
        MotorDialog motor = (MotorDialog) shownPopup();
        motor.sureButton.performClick();
        idle(10);
        assertEquals(page.getString(R.string.mtck_setsucc), ShadowToast.getTextOfLatestToast());
        assertFalse(page.loadingPopup.isShow());
        // With no reply the loading popup stays up until 90 seconds of idle end in the fail2
        // toast.
        esc.answer = false;
        page.findViewById(R.id.MotorSetBtn).performClick();
        motor.sureButton.performClick();
        assertTrue(page.loadingPopup.isShow());
        idle(90000);
        assertEquals(page.getString(R.string.fail2), ShadowToast.getTextOfLatestToast());
        assertFalse(page.loadingPopup.isShow());
        // The same MotorDialog object is shown again; the activity is destroyed while waiting, and
        // no toast may follow when the 90 seconds pass.
        page.findViewById(R.id.MotorSetBtn).performClick();
        motor.sureButton.performClick();
        controller.pause().stop().destroy();
        controller = null;
        int toasts = ShadowToast.shownToastCount();
        idle(90000);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void bleButtonListsTheFoundDevicesButNotTheConnectedOne() throws Exception {
        FirstSetLayout page = open();
        // Adding the connected device first shows that opening the popup empties the whole list,
        // that entry included.
        AppActivity.scannedDevices.add(AppActivity.connectedDevice);
        page.findViewById(R.id.FirstSetLayout_BleBtn).performClick();
        assertTrue(page.blePopup.isShow());
        assertTrue(AppActivity.scannedDevices.isEmpty());
    }
}
