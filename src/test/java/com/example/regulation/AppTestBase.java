package com.example.regulation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.example.regulation.Dialog.FunSetDialog;
import com.example.regulation.Layout.FirstLayout;
import com.example.regulation.Layout.MainActivity;
import com.example.regulation.View.SetItemView;
import com.lxj.xpopup.core.BasePopupView;
import com.snail.regulation.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.EscStandIn;
import standin.UpdatePage;

/**
 * Bluetooth on, its permissions granted, no link or device left over from another test, and web
 * requests sent to a closed port on this machine unless a test serves the update page.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected ActivityController<FirstLayout> dashboard;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppActivity.scannedDevices.clear();
        AppActivity.connectedDevice = null;
        AppActivity.gatt = null;
        AppActivity.bleCallback = null;
        AppActivity.isScanning = false;
        AppActivity.updatePopup = null;
        AppActivity.currentRating = 0;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        UpdatePage.trust();
    }

    /** Connects to a stand-in ESC from the main screen, as a user's pick in its list does. */
    protected static MainActivity connectTo(EscStandIn esc) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.connect(esc.device);
        idle(100);
        return main;
    }

    /** Lets background threads run, idling the main thread, until the condition holds or ms pass. */
    protected static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(20);
        }
        return condition.getAsBoolean();
    }

    /** The popup showing now, or null. */
    protected static BasePopupView shownPopup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        return (BasePopupView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The value a settings row shows. */
    protected static String value(Activity page, int id) {
        return ((SetItemView) page.findViewById(id)).valueView.getText().toString();
    }

    /** Opens a row's picker, moves it to position and confirms. */
    protected static void pick(Activity page, int item, int position) {
        page.findViewById(item).performClick();
        FunSetDialog picker = (FunSetDialog) shownPopup();
        picker.pickerView.setPosition(position);
        picker.sureButton.performClick();
    }

    /** Opens a device's settings page from the dashboard's settings button, as a user gets there. */
    protected <T extends Activity> ActivityController<T> openSettings(EscStandIn esc, Class<T> page) throws Exception {
        connectTo(esc);
        dashboard = Robolectric.buildActivity(FirstLayout.class).setup();
        FirstLayout dash = dashboard.get();
        if (!esc.foc) assertTrue(waitFor(() -> AppActivity.currentRating == esc.rating, 10000));
        dash.findViewById(R.id.FirstLayout_SetBtn).performClick();
        assertTrue(waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(dash).getNextStartedActivity();
        dashboard.pause().stop();
        return Robolectric.buildActivity(page, next).setup();
    }

    @After
    public void closeDashboard() {
        if (dashboard != null) dashboard.destroy();
    }

    /** Runs what the main thread has due within the next ms milliseconds. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
