/*
 * Runs MainActivity and SecondeLayout under Robolectric against an EscStandIn device advertised
 * through the Bluetooth shadows, covering scanning, refused permission, connecting, entering the
 * dashboard, the language toggle, the vendor-page update check and the second screen's device
 * dialog. Results are read from AppActivity's static fields, such as isScanning, connectedDevice
 * and bleCallback, and from the views. Tests call idle with a span in milliseconds to let delayed
 * work run, for example SCAN_PERIOD to reach the scan's own end. The update tests wait with real
 * sleeps until UpdatePage records a request, and only then idle the looper.
 */
package com.example.regulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.regulation.Layout.FirstLayout;
import com.example.regulation.Layout.MainActivity;
import com.example.regulation.Layout.SecondeLayout;
import com.snail.regulation.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

import standin.EscStandIn;
import standin.UpdatePage;
import unnamed.PopupFactory;

public class MainScreenTest extends AppTestBase {
    /**
     * JUnit makes one test object per test method, so each test gets a new device; foc false makes
     * it answer 'E' packets rather than FOC frames.
     */
    private final EscStandIn esc = new EscStandIn("ESDH-120A", "C4:7F:51:00:00:01", false);

    /**
     * Advertising before the activity starts puts the result into the scanner shadow, so the scan
     * begun during setup finds it, and 1000 ms of idle lets that result reach the list.
     */
    private MainActivity startAndScan() {
        esc.advertise();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        return main;
    }

    /**
     * The list is measured and laid out at 1000 by 1000 pixels before the lookup so its rows have
     * bound view holders; an unbound position gives null here, and the call on it throws.
     */
    private static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.ListView1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void scanListsEachDeviceOnceAndStopsByItself() {
        esc.advertise();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View refresh = main.findViewById(R.id.Refeshimg);
        // The refresh icon animates while a scan runs; after the scan ends the animation must be
        // gone.
        assertNotNull(refresh.getAnimation());
        idle(1000);
        assertTrue(AppActivity.isScanning);
        // A second advertisement reaches the running scan's callbacks directly; the count staying
        // at 1 shows that a device already listed is not added again.
        esc.advertise();
        RecyclerView list = main.findViewById(R.id.ListView1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("ESDH-120A", ((TextView) row(main, 0).findViewById(R.id.bleitemName)).getText().toString());
        idle(AppActivity.SCAN_PERIOD);
        assertFalse(AppActivity.isScanning);
        assertNull(refresh.getAnimation());
    }

    @Test
    public void missingPermissionsAreAskedForAndNoScanStarts() {
        // With BLUETOOTH_SCAN denied, starting the activity must request it, and a click on the
        // scan button must still leave isScanning false.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.BLUETOOTH_SCAN));
        main.findViewById(R.id.BleScanBtn).performClick();
        assertFalse(AppActivity.isScanning);
    }

    @Test
    public void tappingARowConnectsAndShowsItAsConnected() {
        MainActivity main = startAndScan();
        // The tap connects through the GATT shadow; 100 ms of idle lets the posted connection
        // callbacks run before the panel and the emptied list are checked.
        row(main, 0).performClick();
        idle(100);
        assertEquals("C4:7F:51:00:00:01", AppActivity.connectedDevice.getAddress());
        assertEquals(View.VISIBLE, main.findViewById(R.id.BleConnectedLayout1).getVisibility());
        assertEquals("ESDH-120A", ((TextView) main.findViewById(R.id.ConnectedName1)).getText().toString());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.ListView1)).getAdapter().getItemCount());
    }

    @Test
    public void enterOpensTheDashboardOnlyWhenConnected() {
        MainActivity main = startAndScan();
        // Before any connection the enter button starts nothing and shows the connectno toast;
        // after a tap on the row it opens FirstLayout, clears bleCallback and stops the scan.
        main.findViewById(R.id.ListSureBtn1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.connectno), ShadowToast.getTextOfLatestToast());
        row(main, 0).performClick();
        idle(100);
        main.findViewById(R.id.ListSureBtn1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FirstLayout.class.getName(), next.getComponent().getClassName());
        assertNull(AppActivity.bleCallback);
        assertFalse(AppActivity.isScanning);
    }

    @Test
    public void languageButtonSwitchesAndTheChoiceHolds() {
        // The choice is read back on fresh MainActivity instances, so it must outlive the first
        // activity; the expected text is resolved through a Chinese configuration rather than
        // written into the test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String english = main.getString(R.string.enter);
        main.findViewById(R.id.LanguageBtn).performClick();
        idle(10);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Configuration zh = new Configuration(app.getResources().getConfiguration());
        zh.setLocale(Locale.CHINESE);
        String chinese = app.createConfigurationContext(zh).getString(R.string.enter);
        // Without differing translations the following assertion would pass even if nothing
        // switched.
        assertFalse(english.equals(chinese));
        assertEquals(chinese, ((TextView) again.findViewById(R.id.ListSureBtn1)).getText().toString());
        again.findViewById(R.id.LanguageBtn).performClick();
        idle(10);
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(english, ((TextView) back.findViewById(R.id.ListSureBtn1)).getText().toString());
    }

    /**
     * Checks up to 100 times at 50 ms until UpdatePage records a request, then waits 300 ms more
     * for the reply before idling lets the dialog be shown; gives null when no dialog was shown.
     */
    private static Dialog afterUpdateCheck(UpdatePage page) throws InterruptedException {
        for (int i = 0; i < 100 && page.requested == null; i++) Thread.sleep(50);
        Thread.sleep(300);
        idle(10);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerAppVersionOnTheVendorPageAsksToUpdate() throws Exception {
        // A served version of 9.5 counts as newer, so a confirm dialog appears, and its OK button
        // opens the requested page through an ACTION_VIEW intent.
        UpdatePage page = new UpdatePage("9.5");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Dialog dialog = afterUpdateCheck(page);
            assertEquals("https://www.vendor.example/down/show/3169.html", page.requested);
            assertTrue(dialog.isShowing());
            ViewGroup content = dialog.findViewById(android.R.id.content);
            ((PopupFactory.ConfirmPopupView) content.getChildAt(0)).okButton.performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(page.requested, view.getDataString());
        } finally {
            // In finally, so the page stops even when an assertion above fails.
            page.stop();
        }
    }

    @Test
    public void anOlderVersionOnTheVendorPageShowsNothing() throws Exception {
        // 0.9 counts as older, so after the same wait no dialog exists at all.
        UpdatePage page = new UpdatePage("0.9");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(afterUpdateCheck(page));
        } finally {
            page.stop();
        }
    }

    @Test
    public void secondScreenListsFoundDevicesInItsDialog() {
        // SecondeLayout's BLE button both shows bleDialog and starts a scan; an advertisement
        // during that scan gives the dialog's adapter one item.
        SecondeLayout second = Robolectric.buildActivity(SecondeLayout.class).setup().get();
        second.findViewById(R.id.FirstLayout_BleBtn).performClick();
        assertTrue(second.bleDialog.isShow());
        assertTrue(AppActivity.isScanning);
        esc.advertise();
        assertEquals(1, second.bleDialog.adapter.getItemCount());
        second.findViewById(R.id.FirstLayout_ReturnBtn1).performClick();
        assertTrue(second.isFinishing());
    }
}
