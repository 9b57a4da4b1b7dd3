/*
 * Covers firmware updates of three kinds: Intel HEX images written in boot mode, raw images sent
 * at offsets the device requests, and FOC images written in acknowledged pages. Most tests reach
 * the update popup from a settings page opened as a user would. They then compare the bytes the
 * EscStandIn stored with the asset file. The last test checks the HEX parsing, the packet cutting
 * and the chunk lookup on their own.
 */
package com.example.regulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.example.regulation.Dialog.StartDateDialog;
import com.example.regulation.Dialog.UpdateDialog;
import com.example.regulation.Dialog.UpdateSuccDialog;
import com.example.regulation.Layout.FirstLayout;
import com.example.regulation.Layout.FirstSetLayout;
import com.example.regulation.Layout.FirstSetLayout2;
import com.snail.regulation.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.EscStandIn;

public class FirmwareTest extends AppTestBase {

    private byte[] asset(String name) throws Exception {
        return AppActivity.readAsset(app, name);
    }

    @Test
    public void hexFirmwareIsWrittenPacketByPacketInBootMode() throws Exception {
        EscStandIn esc = new EscStandIn("ESL-60A", "C4:7F:51:00:00:03", false);
        // Version 1.0 is older than the ESL_V1.3.hex asset, so the page offers that file.
        esc.mainVersion = 1;
        esc.subVersion = 0;
        FirstSetLayout page = openSettings(esc, FirstSetLayout.class).get();
        page.findViewById(R.id.FirstLayout_SetVersion).performClick();
        UpdateDialog update = (UpdateDialog) shownPopup();
        assertTrue(update.localVersionText.getText().toString().endsWith("V1.0"));
        assertTrue(update.findVersionText.getText().toString().endsWith("ESL_V1.3.hex"));
        update.sureButton.performClick();
        assertTrue(waitFor(page::isFinishing, 10000));
        byte[] image = AppActivity.parseHex(new String(asset("ESL_V1.3.hex"), StandardCharsets.US_ASCII));
        assertArrayEquals(image, esc.firmware);
        // After writing, the device must leave boot mode.
        assertFalse(esc.bootMode);
    }

    @Test
    public void rawFirmwareIsSentAtTheOffsetsTheDeviceAsksFor() throws Exception {
        EscStandIn esc = new EscStandIn("ESDH-120A", "C4:7F:51:00:00:01", false);
        FirstSetLayout page = openSettings(esc, FirstSetLayout.class).get();
        // firmwareData is cleared first, so the update has to load the image itself and cannot use
        // data left by opening the page.
        AppActivity.firmwareData = null;
        page.onProgressShow();
        assertTrue(waitFor(() -> page.getString(R.string.fwUpdateOk).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertArrayEquals(asset("ESDH_V2.6.bin"), esc.firmware);
        // The page is expected to close within 800 ms after the success toast.
        idle(800);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theDashboardPromptUpdatesADeviceWithoutFirmware() throws Exception {
        EscStandIn esc = new EscStandIn("ESDH-120A", "C4:7F:51:00:00:01", false);
        esc.bootMode = true;
        connectTo(esc);
        dashboard = Robolectric.buildActivity(FirstLayout.class).setup();
        assertTrue(waitFor(() -> shownPopup() instanceof UpdateDialog, 10000));
        ((UpdateDialog) shownPopup()).sureButton.performClick();
        FirstLayout dash = dashboard.get();
        assertTrue(waitFor(() -> dash.getString(R.string.fwUpdateOk).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertArrayEquals(asset("ESDH_V2.6.bin"), esc.firmware);
    }

    @Test
    public void settingsPromptAnUpdateWhenTheDeviceHasNoValidVersion() throws Exception {
        EscStandIn esc = new EscStandIn("ESDH-120A", "C4:7F:51:00:00:01", false);
        // Version 0xFF.0xFF counts as no valid version, and rating 0 means openSettings' rating
        // wait would never end, so the dashboard is driven by hand.
        esc.mainVersion = 0xFF;
        esc.subVersion = 0xFF;
        esc.rating = 0;
        connectTo(esc);
        dashboard = Robolectric.buildActivity(FirstLayout.class).setup();
        FirstLayout dash = dashboard.get();
        assertTrue(waitFor(() -> shownPopup() instanceof UpdateDialog, 10000));
        shownPopup().dismiss();
        dash.findViewById(R.id.FirstLayout_SetBtn).performClick();
        assertTrue(waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null, 10000));
        dashboard.pause().stop();
        FirstSetLayout page = Robolectric.buildActivity(FirstSetLayout.class, shadowOf(dash).getNextStartedActivity()).setup().get();
        // The settings page must prompt again with its own popup, whose context is the page and
        // not the dashboard.
        assertTrue(waitFor(() -> shownPopup() instanceof UpdateDialog && shownPopup().getContext() == page, 10000));
    }

    @Test
    public void focFirmwareIsWrittenInAcknowledgedPages() throws Exception {
        EscStandIn esc = new EscStandIn("ESDM FOC 160A", "C4:7F:51:00:00:02", true);
        FirstSetLayout2 page = openSettings(esc, FirstSetLayout2.class).get();
        page.findViewById(R.id.FirstLayout_SetVersion).performClick();
        ((UpdateDialog) shownPopup()).sureButton.performClick();
        ((StartDateDialog) shownPopup()).sureButton.performClick();
        assertTrue(waitFor(() -> shownPopup() instanceof UpdateSuccDialog, 10000));
        assertArrayEquals(asset("ESDM_V4.9.bin"), esc.firmware);
        // After the pages are written, the device must have been told to jump to the new image,
        // and the page closes within 20 s.
        assertTrue(esc.jumped);
        idle(20000);
        assertTrue(page.isFinishing());
    }

    @Test
    public void imagesAreParsedAndCutAtTheirOffsets() {
        // The address record sets the base; then 4 bytes go at offset 0 and 2 at offset 8. The gap
        // from 4 to 7 is expected as 0xFF, shown here as -1.
        byte[] image = AppActivity.parseHex(":020000040800F2\n:0400000001020304F2\n:02000800AABB91\n:00000001FF\n");
        assertArrayEquals(new byte[]{1, 2, 3, 4, -1, -1, -1, -1, (byte) 0xAA, (byte) 0xBB}, image);
        AppActivity.FirmwareFile file = new AppActivity.FirmwareFile(app, "ESDM_V4.9.bin", 0, 256);
        assertEquals(5, file.packets.size());
        // The 1200-byte file in 256-byte packets gives four full packets and a last one of 1200 -
        // 1024 = 176 bytes.
        assertEquals(1200 - 4 * 256, file.packets.get(4).length);
        assertFalse(new AppActivity.FirmwareFile(app, "missing.bin", 0, 256).isLoaded());
        AppActivity.firmwareData = Arrays.copyOf(image, image.length);
        AppActivity a = new AppActivity();
        // A chunk at offset 8 runs to the end of the 10-byte image, and at offset 10 it is empty.
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB}, a.getFirmwareChunk(8));
        assertEquals(0, a.getFirmwareChunk(10).length);
    }
}
