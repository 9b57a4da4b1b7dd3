/*
 * Drives the dashboard screen against EscStandIn devices and checks what it shows and where it
 * leads. There are two devices: an older one ("ESDH-120A") and a FOC one, and each test changes
 * their fields to steer what they report. open() connects a device from the main screen and then
 * builds the dashboard, so the link already exists when the screen starts. Background traffic is
 * awaited with waitFor, and timers are run with idle. The close() method tears down whichever
 * dashboard the test left open.
 */
package com.example.regulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.regulation.Dialog.BleDialog;
import com.example.regulation.Dialog.CalibrationDialog;
import com.example.regulation.Dialog.FunSetDialog;
import com.example.regulation.Dialog.RetrunDialog;
import com.example.regulation.Dialog.TestDialog;
import com.example.regulation.Dialog.UpdateDialog;
import com.example.regulation.Layout.FirstLayout;
import com.example.regulation.Layout.FirstSetLayout;
import com.example.regulation.Layout.FirstSetLayout2;
import com.example.regulation.View.SliderView;
import com.example.regulation.View.lxImg;
import com.snail.regulation.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.EscStandIn;

public class DashboardTest extends AppTestBase {
    private final EscStandIn old = new EscStandIn("ESDH-120A", "C4:7F:51:00:00:01", false);
    private final EscStandIn foc = new EscStandIn("ESDM FOC 160A", "C4:7F:51:00:00:02", true);
    private ActivityController<FirstLayout> controller;

    /**
     * The connection must come first, because the dashboard reads the shared connected device when
     * it is built.
     */
    private FirstLayout open(EscStandIn esc) {
        connectTo(esc);
        controller = Robolectric.buildActivity(FirstLayout.class).setup();
        return controller.get();
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private static String text(FirstLayout dash, int id) {
        return ((TextView) dash.findViewById(id)).getText().toString();
    }


    @Test
    public void liveDataFollowsTheDevice() throws Exception {
        // These fields are set before open(), so the very first status the device sends already
        // carries them.
        old.runState = 2;
        old.throttle = 35;
        old.erpm = 12000;
        old.voltage = 7.4f;
        FirstLayout dash = open(old);
        assertTrue(waitFor(() -> text(dash, R.id.Erpmtx).equals("12000"), 10000));
        assertEquals("35", text(dash, R.id.RatioTx));
        // The second readout is expected at 6000, which is the 12000 ERPM divided by 2, under the
        // older device's default "4p" ratio.
        assertEquals("6000", text(dash, R.id.Erpmtx2));
        assertEquals("7.4V", text(dash, R.id.VoltageTx));
        assertEquals("30°C", text(dash, R.id.TemperatureTx1));
        assertEquals("28°C", text(dash, R.id.TemperatureTx2));
        // The prefix "ESDH" and the text "120A ... Sensored" both follow from the device name
        // "ESDH-120A" and its sensor reading.
        assertEquals("ESDH", text(dash, R.id.DeviceTip));
        assertEquals("120A Sensored Brushless ESC", text(dash, R.id.DeviceTx));
        SliderView slider = dash.findViewById(R.id.sliderView);
        // At throttle 35 the slider is expected to be lit up to index 13 and not at index 14.
        assertTrue(slider.Sliders.get(13).getSel());
        assertFalse(slider.Sliders.get(14).getSel());
        // While the motor runs, the settings button stays disabled; it becomes clickable again
        // only once ERPM drops to 0.
        assertFalse(dash.findViewById(R.id.FirstLayout_SetBtn).isClickable());
        old.runState = 0;
        old.throttle = 0;
        old.erpm = 0;
        // A sensorLevel of 255 is expected to turn the description to "Sensorless".
        old.sensorLevel = 255;
        assertTrue(waitFor(() -> text(dash, R.id.Erpmtx).equals("0") && dash.findViewById(R.id.FirstLayout_SetBtn).isClickable(), 10000));
        assertFalse(slider.Sliders.get(10).getSel());
        assertTrue(waitFor(() -> text(dash, R.id.DeviceTx).equals("120A Sensorless Brushless ESC"), 10000));
    }

    @Test
    public void statusFlagsShowAndClearTheTips() throws Exception {
        // With these flag bits set, the error tip is expected to show the low-voltage text, with
        // the warning tip shown and the voltage in red. Dropping to 0x01 alone must clear both
        // tips.
        old.runFlags = 0x01 | 0x10 | 0x40;
        FirstLayout dash = open(old);
        TextView error = dash.findViewById(R.id.Firstlayout_ErroTip);
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
        assertEquals(dash.getString(R.string.lowtip), error.getText().toString());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.WarnTip).getVisibility());
        assertEquals(Color.RED, ((TextView) dash.findViewById(R.id.VoltageTx)).getCurrentTextColor());
        old.runFlags = 0x01 | 0x04;
        assertTrue(waitFor(() -> error.getText().toString().equals(dash.getString(R.string.MtrToptTip)), 10000));
        assertEquals(Color.RED, ((TextView) dash.findViewById(R.id.TemperatureTx2)).getCurrentTextColor());
        old.runFlags = 0x01;
        assertTrue(waitFor(() -> error.getVisibility() == View.GONE, 10000));
        assertEquals(View.GONE, dash.findViewById(R.id.WarnTip).getVisibility());
    }

    @Test
    public void erpmRatioIsPickedKeptPerDeviceAndComesBack() {
        FirstLayout dash = open(foc);
        // The FOC device opens on "8p"; picker position 6 gives "14p", and a rebuilt dashboard
        // still shows it.
        assertEquals("8p", text(dash, R.id.ErpmValue));
        pick(dash, R.id.ERPMbtn, 6);
        assertEquals("14p", text(dash, R.id.ErpmValue));
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(FirstLayout.class).setup();
        assertEquals("14p", text(controller.get(), R.id.ErpmValue));
    }

    @Test
    public void erpmPickerOpensOnTheShownRatioSoConfirmKeepsIt() {
        FirstLayout dash = open(old);
        assertEquals("4p", text(dash, R.id.ErpmValue));
        dash.findViewById(R.id.ERPMbtn).performClick();
        // idle(0) runs the popup's posted setup, so the picker sits on the shown ratio before
        // confirm is pressed.
        idle(0);
        ((FunSetDialog) shownPopup()).sureButton.performClick();
        assertEquals("4p", text(dash, R.id.ErpmValue));
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(FirstLayout.class).setup();
        assertEquals("4p", text(controller.get(), R.id.ErpmValue));
    }

    @Test
    public void bleButtonBlinksOpensTheListAndHoldingItShowsPackets() throws Exception {
        // No device is connected, so the Bluetooth button is expected to blink, toggling its
        // selection within 800 ms.
        controller = Robolectric.buildActivity(FirstLayout.class).setup();
        FirstLayout dash = controller.get();
        lxImg ble = dash.findViewById(R.id.FirstLayout_BleBtn);
        boolean before = ble.getSel();
        idle(800);
        assertNotEquals(before, ble.getSel());
        ble.performClick();
        BleDialog list = (BleDialog) shownPopup();
        list.findViewById(R.id.Refeshimg).performClick();
        // The refresh icon starts a scan; the advert sent next fills scannedDevices, and the list
        // shows it once the adapter is refreshed.
        assertTrue(AppActivity.isScanning);
        foc.advertise();
        list.adapter.notifyDataSetChanged();
        assertEquals(1, list.adapter.getItemCount());
        list.listener.onItemSelected(0, AppActivity.scannedDevices.get(0));
        idle(100);
        assertEquals(foc.address, AppActivity.connectedDevice.getAddress());
        assertFalse(list.isShow());
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no release, so idling 5 s counts as a long press that
        // opens the packet debug popup.
        ble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(5000);
        TestDialog debug = (TestDialog) shownPopup();
        // The debug text is expected to begin with a received packet's bytes written in hex.
        assertTrue(waitFor(() -> debug.debugText.getText().toString().startsWith("02 37 04"), 10000));
    }

    @Test
    public void returnAsksWhileConnectedAndADroppedLinkResetsTheScreen() throws Exception {
        old.erpm = 5000;
        FirstLayout dash = open(old);
        assertTrue(waitFor(() -> text(dash, R.id.Erpmtx).equals("5000"), 10000));
        old.dropLink();
        idle(10);
        // After the link drops, ERPM resets to 0 and the error tip hides.
        assertEquals("0", text(dash, R.id.Erpmtx));
        assertEquals(View.GONE, dash.findViewById(R.id.Firstlayout_ErroTip).getVisibility());
        lxImg ble = dash.findViewById(R.id.FirstLayout_BleBtn);
        boolean before = ble.getSel();
        idle(800);
        assertNotEquals(before, ble.getSel());
        dash.findViewById(R.id.FirstLayout_ReturnBtn).performClick();
        // With no device connected, return finishes the screen at once without asking.
        assertTrue(dash.isFinishing());
        controller.pause().stop().destroy();
        controller = null;
        before = ble.getSel();
        idle(800);
        // Once the screen is destroyed, the button no longer toggles, so the blinking ends with
        // the activity.
        assertEquals(before, ble.getSel());
    }

    @Test
    public void returnWhileConnectedDisconnectsOnYes() {
        FirstLayout dash = open(old);
        dash.findViewById(R.id.FirstLayout_ReturnBtn).performClick();
        assertFalse(dash.isFinishing());
        RetrunDialog ask = (RetrunDialog) shownPopup();
        ask.findViewById(R.id.YesBtn).performClick();
        idle(10);
        assertTrue(dash.isFinishing());
        assertNull(AppActivity.connectedDevice);
    }

    @Test
    public void settingsOfAnOlderDeviceOpenOnItsParameters() throws Exception {
        FirstLayout dash = open(old);
        assertTrue(waitFor(() -> AppActivity.currentRating == 120, 10000));
        dash.findViewById(R.id.FirstLayout_SetBtn).performClick();
        assertTrue(waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null, 10000));
        assertEquals(FirstSetLayout.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        // Opening settings reads the parameters first, so trailingAccValue already holds the
        // device's params[15] when the next page starts.
        assertEquals(old.params[15], AppActivity.trailingAccValue);
    }

    @Test
    public void settingsOfASilentDeviceShowTheError() throws Exception {
        FirstLayout dash = open(old);
        // With answer off, the device ignores requests; the count below takes only packets sent
        // after this point.
        old.answer = false;
        int sent = old.received.size();
        dash.findViewById(R.id.FirstLayout_SetBtn).performClick();
        idle(1000);
        assertEquals(dash.getString(R.string.enSetActError), ShadowToast.getTextOfLatestToast());
        // Parameter requests are the sent packets with bytes 3 and 4 both equal to 1; three of
        // them within 1 s means the app retries before it shows the error.
        long requests = old.received.stream().skip(sent).filter(p -> p[3] == 1 && p[4] == 1).count();
        assertEquals(3, requests);
        assertNull(shadowOf(dash).getNextStartedActivity());
    }

    @Test
    public void settingsOfAFocDeviceReadBothConfigurations() throws Exception {
        foc.stateFlags = 0x20;
        FirstLayout dash = open(foc);
        assertTrue(waitFor(() -> dash.findViewById(R.id.Firstlayout_ErroTip).getVisibility() == View.VISIBLE, 10000));
        assertEquals("160A Sensored FOC Brushless ESC", text(dash, R.id.DeviceTx));
        // The configs are changed after the dashboard opened, so the values below prove they are
        // read when the settings button is pressed.
        foc.motorConfig[3] = 4;
        foc.appConfig[2] = 8;
        dash.findViewById(R.id.FirstLayout_SetBtn).performClick();
        idle(300);
        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals(FirstSetLayout2.class.getName(), next.getComponent().getClassName());
        // The state flags seen on the dashboard are passed on to the settings page in the intent.
        assertEquals(0x20, next.getIntExtra(FirstSetLayout2.DEV_STATE_KEY, -1));
        assertEquals(4, AppActivity.dragBrake);
        assertEquals(8, AppActivity.punch);
        assertEquals("4.7", AppActivity.versionNum);
    }

    @Test
    public void motorDetectionRunsFromTheCalibrationPopup() throws Exception {
        // With this state flag set, the dashboard is expected to offer calibration in a popup.
        foc.stateFlags = 0x01;
        FirstLayout dash = open(foc);
        assertTrue(waitFor(() -> shownPopup() instanceof CalibrationDialog, 10000));
        shownPopup().findViewById(R.id.SureBtn).performClick();
        idle(10);
        assertEquals(dash.getString(R.string.mtck_setsucc), ShadowToast.getTextOfLatestToast());
        // Success must clear the device's state flags and close the popup.
        assertEquals(0, foc.stateFlags);
        assertNull(shownPopup());
    }

    @Test
    public void motorDetectionWithoutAnswerFailsAfter90s() throws Exception {
        foc.stateFlags = 0x02;
        FirstLayout dash = open(foc);
        assertTrue(waitFor(() -> shownPopup() instanceof CalibrationDialog, 10000));
        foc.answer = false;
        shownPopup().findViewById(R.id.SureBtn).performClick();
        // Nothing is shown at 89 s; the failure toast must appear only once the full 90 s have
        // passed.
        idle(89000);
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertEquals(dash.getString(R.string.fail2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeviceWithoutFirmwareIsPromptedToUpdateOnce() throws Exception {
        old.bootMode = true;
        FirstLayout dash = open(old);
        assertTrue(waitFor(() -> shownPopup() instanceof UpdateDialog, 10000));
        UpdateDialog update = (UpdateDialog) shownPopup();
        assertEquals(View.VISIBLE, update.sureButton.getVisibility());
        assertTrue(update.findVersionText.getText().toString().endsWith("ESDH_V2.6.bin"));
        update.dismiss();
        // The sleep lets background work finish, so a late prompt would show up before the check.
        Thread.sleep(500);
        idle(10);
        assertNull(shownPopup());
        // A status of 26 bytes, with byte 1 set to 26, must not bring the update prompt back.
        byte[] longStatus = Arrays.copyOf(old.status(), 26);
        longStatus[1] = 26;
        old.notifyApp(longStatus);
        idle(10);
        assertNull(shownPopup());
    }
}
