/*
 * Shows the controller's settings as a list of rows and sends them to the connected device. It
 * also runs throttle calibration, the motor check and firmware/config uploads. Each row opens a
 * FunSetDialog. Its choice comes back through onSelect, which stores the position in a static
 * AppActivity field and updates the row label. Save and reset call requestWrite, and writeSettings
 * runs when the matching reply arrives. Replies are handled in onDataReceived, with 5-second
 * timeouts on uiHandler. The flags busy, savePending, resetting and exitAllowed are shared between
 * click handlers, timeouts and received frames. Two sender threads resend the packet at the
 * current index every 150 ms, and the index moves forward only when a write acknowledgement
 * arrives.
 */
package com.example.regulation.Layout;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.regulation.AppActivity;
import com.example.regulation.Dialog.BleDialog;
import com.example.regulation.Dialog.DemoDialog;
import com.example.regulation.Dialog.FunSetDialog;
import com.example.regulation.Dialog.LoadingDialog;
import com.example.regulation.Dialog.MotorDialog;
import com.example.regulation.Dialog.RetrunDialog;
import com.example.regulation.Dialog.SaveDialog;
import com.example.regulation.Dialog.StartDateDialog;
import com.example.regulation.Dialog.TestDialog;
import com.example.regulation.Dialog.UpdateSuccDialog;
import com.example.regulation.View.SetItemView;
import com.example.regulation.View.lxImg;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.snail.regulation.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.BleDevice;
import unnamed.CommonUtils;
import unnamed.DisplayUtils;
import unnamed.PopupFactory;

/**
 * Implements SelectListener to receive each dialog's choice, tagged with the type code 1–14 given
 * in initViews. Implements BleCallback to receive connection events and device frames once
 * onResume registers it.
 */
public class FirstSetLayout2 extends AppActivity implements FunSetDialog.SelectListener, AppActivity.BleCallback {

    private final String pageTag = "fisrtset";
    private lxImg returnButton, bleButton;
    private BasePopupView demoPopup;
    private ConstraintLayout handSetButton, motorSetButton;
    private LoadingDialog loadingDialog;
    private BasePopupView updateLoadingPopup;
    private SetItemView
            operModeItem, compensateItem, maxForwardItem, reverseForceItem, dragBrakeItem, maxBreakItem,
            neutralRangeItem, punchItem, voltageItem, motorItem, lipoItem, cutoffItem, throttleDesItem, trailingAccItem;
    private TextView saveButton, resetButton, motorSetText, handSetText, setVersionText;
    private FunSetDialog operModeDialog, compensateDialog, maxForwardDialog, reverseForceDialog, dragBrakeDialog, maxBreakDialog,
            neutralRangeDialog, punchDialog, voltageDialog, motorDirDialog, lipoDialog, cutoffDialog, throttleDesDialog, trailingAccDialog;
    private BasePopupView operModePopup, compensatePopup, maxForwardPopup, reverseForcePopup, dragBrakePopup, maxBreakPopup,
            neutralRangePopup, punchPopup, voltagePopup, motorDirPopup, lipoPopup, cutoffPopup, throttleDesPopup, trailingAccPopup;
    private TestDialog testDialog;
    private ImageView newVersionImage;
    private BasePopupView motorPopup;
    private MotorDialog motorDialog;
    private LoadingPopupView loadingPopup;
    private SaveDialog saveDialog;
    private BasePopupView savePopup;

    public static final String DEV_STATE_KEY = "eDevStateInFoKey";
    /**
     * Becomes false after any changed selection or a reset. Becomes true again only when a save
     * acknowledgement is handled. While false, the return button asks whether to save before
     * leaving.
     */
    private boolean exitAllowed = true;
    private DemoDialog demoDialog;
    /**
     * Carries both the 150 ms throttle poll and the 5-second save timeouts. Any
     * removeCallbacksAndMessages(null) on it cancels all of them at once, so a save
     * acknowledgement also stops a running poll.
     */
    private Handler uiHandler = new Handler();

    private RetrunDialog returnDialog;
    private BasePopupView spareDialogPopup, sparePopup;
    private Handler spareHandler, loadingHandler = new Handler();
    private BasePopupView startDatePopup;
    private FunSetDialog spareDialog;
    private StartDateDialog startDateDialog, exitStartDateDialog;
    /**
     * Copy of AppActivity.operMode taken when calibration starts. It is written back before the
     * calibration result is sent.
     */
    private int motorValue = 0;
    /**
     * Set after the motor button queries the device state. The next state frame then opens the
     * motor dialog and clears the flag.
     */
    private boolean waitingMotorRead = false;
    /**
     * Starts from the intent extra and is replaced by byte 55 of each state frame. showMotorDialog
     * reads bits 2 to 5 of it as fault flags.
     */
    private int deviceState = 0;
    private boolean exitAfterSave = false;
    private BasePopupView exitConfirmPopup;
    private Handler blinkHandler = new Handler();
    /**
     * These three arrays are compared against whole received frames with Arrays.equals, so only an
     * exact byte-for-byte match counts.
     */
    private byte[] motorQueryCmd = new byte[]{0x02, 0x01, 0x0D, (byte) 0xD1, (byte) 0xAD, 0x03};
    private byte[] saveAckCmd = new byte[]{0x02, 0x01, 0x10, 0x12, 0x31, 0x03};
    private byte[] writeAckCmd = new byte[]{0x02, 0x02, 0x02, 0x01, 0x76, 0x43, 0x03};
    private BleDialog bleDialog;
    private BasePopupView blePopup;
    /**
     * busy false means a save or reset is waiting for the device. A matching reply may then
     * trigger writeSettings, and the acknowledgement or the 5-second timeout sets busy back to
     * true. savePending marks a reset, so its acknowledgement shows the savesucc toast.
     */
    private boolean busy = true, savePending;
    private int flowStep = 0;
    /**
     * True while throttle calibration is open. Save acknowledgements are then routed to the
     * calibration branch instead of the save dialog.
     */
    private boolean resetting = false;
    /**
     * Toggles the BLE button's selected state every 800 ms. Callbacks are removed first, so a
     * second call restarts the loop instead of running two loops side by side.
     */
    private void startBlinking() {
        blinkHandler.removeCallbacksAndMessages(null);
        Runnable blinkRunnable = new Runnable() {
            @Override
            public void run() {
                bleButton.setSel(!bleButton.getSel());
                // The runnable reposts itself, so the blinking only stops when blinkHandler's
                // callbacks are removed, as onDestroy does.
                blinkHandler.postDelayed(this, 800); // 800ms 间隔
            }
        };
        blinkHandler.postDelayed(blinkRunnable, 800);
    }

    /**
     * Attaches a handler to every control. It must run after initViews, because it uses the views,
     * demoDialog and the row dialogs created there.
     */
    private void bindClickListeners() {
        bleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the connected device from the scanned list so the dialog shows only
                // other devices. The removal goes through the iterator because removing from the
                // list inside the loop would throw ConcurrentModificationException.
                if (connectedDevice != null) {
                    for (Iterator<BleDevice> iterator = scannedDevices.iterator()
                         ; iterator.hasNext(); ) {
                        BleDevice item = iterator.next();
                        if (item.getAddress().equals(connectedDevice.getAddress())) {
                            iterator.remove();
                        }
                    }
                }
                // The BLE dialog is built on the first click only. Later clicks reuse it with the
                // same scannedDevices list.
                if(bleDialog == null ) {
                    bleDialog = new BleDialog(FirstSetLayout2.this, scannedDevices);
                    blePopup = new PopupFactory.Builder(FirstSetLayout2.this).setDismissOnTouchOutside(false).asCustom(bleDialog);
                    bleDialog.setOnItemListener(new BleDialog.OnItemListener() {
                        @Override
                        public void onClosed() {

                        }

                        @Override
                        public void onItemSelected(int pos, BleDevice bean) {
                            // isFocDevice is set before connecting, since received frames are parsed
                            // only when it is true.
                            isFocDevice = bean.isFoc();
                            //连接
                            FirstSetLayout2.this.connect(bean.getDevice());
                        }
                    });
                }
                // The connected name is refreshed on every click because the connection can change
                // between clicks.
                if(connectedDevice!=null){
                    bleDialog.setConnected(connectedDevice.getName());
                }
                blePopup.show();
            }
        });
        setVersionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildUpdatePopup(FirstSetLayout2.this);

                // forceUpdate is (needsUpdate, or versionNum below 4.9 with a version distance of
                // at least 3), and versionNum at least 4.6. For example, "4.7" with distance 3
                // gives true, while "4.5" always gives false. initViews uses the same formula to
                // show the new-version dot.
                String currentVersion = getFirmwareName();

                int localCmp = AppActivity.versionDistance(localVersion, currentVersion);
                boolean modelLessOrEqual = AppActivity.needsUpdate(localVersion, currentVersion);
                int currentVsLatest = VersionUtil.compare(versionNum, "4.9");
                boolean forceUpdate =
                        (modelLessOrEqual || (currentVsLatest < 0 && localCmp >= 3))
                                && VersionUtil.compare(versionNum, "4.6") >= 0;

                updateDialog.setForceUpdate(forceUpdate);

                updateDialog.setVersions(localVersion, currentVersion);
                updatePopup.show();
            }
        });

        // Options 0 and 1 run the first two calibration steps. Option 2 ends calibration and sends
        // the result. refresh runs after every option.
        demoDialog.setOnDemoListener(new DemoDialog.OnDemoListener() {
            @Override
            public void onStepSelected(int optionIndex) {
                if (optionIndex == 0) demoDialog.stepOne();
                else if (optionIndex == 1) demoDialog.stepTwo();
                if (optionIndex == 2) {
                    demoDialog.finishSteps();
                    // The throttle poll is stopped before the result is written, so no further
                    // throttle frames are requested.
                    uiHandler.removeCallbacksAndMessages(null);
                    // An invalid calibration shows the failure toast and closes the popup, but
                    // writeSettings below still runs with the earlier throttle values. A valid one
                    // copies the new min, max and mid throttle into AppActivity.
                    if (!demoDialog.isValid()) {
                        resetting = false;
                        Toast.makeText(FirstSetLayout2.this, getString(R.string.fail1), Toast.LENGTH_LONG).show();
                        demoPopup.dismiss();
                    } else {
                        AppActivity.minThrottle = demoDialog.getMinthrottles();
                        AppActivity.maxThrottle = demoDialog.getMaxthrottles();
                        AppActivity.midThrottle = demoDialog.getMidthrottles();
                    }
                    // Restores the mode captured when calibration opened, so the write carries
                    // that mode.
                    AppActivity.operMode = motorValue;
                    // On the valid path resetting is still true, so the save acknowledgement goes
                    // to the calibration branch in onDataReceived. That branch closes the popup
                    // and shows setsucc.
                    FirstSetLayout2.this.writeSettings(false);
                }
                demoDialog.refresh();
            }

            @Override
            public void onClosed() {
                // Closing the dialog cancels the poll and any pending save timeout, since both
                // live on uiHandler.
                uiHandler.removeCallbacksAndMessages(null);
            }
        });

        motorSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Frames are handled on the UI thread through runOnUiThread, like this click. So
                // the flag is set before any reply to this query is processed.
                FirstSetLayout2.this.queryDeviceState();
                waitingMotorRead = true;
            }
        });

        handSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the mode, marks calibration active and opens the popup. It then calls
                // requestThrottle every 150 ms until uiHandler is cleared by option 2, closing the
                // dialog, a save acknowledgement or a disconnect.
                motorValue = AppActivity.operMode;
                resetting = true;
                demoPopup.show();
                Runnable repeatCmd = new Runnable() {
                    @Override
                    public void run() {
                        requestThrottle();
                        uiHandler.postDelayed(this, 150);
                    }
                };
                uiHandler.postDelayed(repeatCmd, 150);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the defaults and updates every dialog to match. It marks the page
                // unsaved and sets savePending so the acknowledgement shows savesucc. busy is
                // cleared so the reply to requestWrite triggers writeSettings(true). If no
                // acknowledgement clears uiHandler within 5 seconds, the failure toast appears and
                // both flags are restored.
                resetDefaults();
                FirstSetLayout2.this.applyDeviceSettings();
                exitAllowed = false;
                savePending = true;
                busy = false;
                requestWrite();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        busy = true;
                        savePending = false;
                        Toast.makeText(FirstSetLayout2.this, getString(R.string.saveerro), Toast.LENGTH_LONG).show();
                    }
                }, 5000);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save popup is built once and cannot be dismissed by back or outside touch.
                // Only the acknowledgement handler or the 5-second timeout below sets its result.
                if (saveDialog == null) {
                    saveDialog = new SaveDialog(FirstSetLayout2.this);
                    savePopup = new PopupFactory.Builder(FirstSetLayout2.this)
                            .setDismissOnBackPressed(false)
                            .setDismissOnTouchOutside(false)
                            .asCustom(saveDialog);
                }
                savePopup.show();
                busy = false;
                requestWrite();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The timeout marks the save as failed. It only fires if no
                        // acknowledgement cleared uiHandler first.
                        busy = true;
                        saveDialog.setSaveResult(false);
                    }
                }, 5000);
            }
        });
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With unsaved changes, the confirm popup offers save or discard. Save sets
                // exitAfterSave and reuses the save button's click, so the acknowledgement handler
                // finishes the activity after a successful save.
                if (!exitAllowed) {
                    if (exitStartDateDialog == null) {
                        exitStartDateDialog = new StartDateDialog(FirstSetLayout2.this);
                        exitConfirmPopup = new PopupFactory.Builder(FirstSetLayout2.this)
                                .setDismissOnTouchOutside(false)
                                .asCustom(exitStartDateDialog);
                        exitStartDateDialog.setTexts(
                                getString(R.string.nosave),
                                getString(R.string.save),
                                getString(R.string.nosave1)
                        );
                        exitStartDateDialog.setClickListeners(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        exitAfterSave = true;
                                        saveButton.performClick();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }
                        );
                    }
                    exitConfirmPopup.show();
                } else {
                    finish();
                }
            }
        });
        // Each row only shows its dialog. The selection comes back through onSelect with that
        // dialog's type code.
        operModeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operModePopup.show();
            }
        });
        compensateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compensateDialog.show();
            }
        });
        maxForwardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maxForwardPopup.show();
            }
        });
        reverseForceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reverseForcePopup.show();
            }
        });
        dragBrakeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragBrakePopup.show();
            }
        });
        throttleDesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                throttleDesPopup.show();
            }
        });
        trailingAccItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trailingAccPopup.show();
            }
        });

        maxBreakItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maxBreakPopup.show();
            }
        });
        neutralRangeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neutralRangePopup.show();
            }
        });
        punchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                punchPopup.show();
            }
        });
        voltageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltagePopup.show();
            }
        });
        motorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motorDirPopup.show();
            }
        });
        lipoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lipoPopup.show();
            }
        });
        cutoffItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutoffPopup.show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initViews must finish before
        // bindClickListeners uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_setlayout2);
        initViews();
        bindClickListeners();
    }

    /**
     * The firmware sender idles while this is null.
     */
    private List<byte[]> firmwarePackets = null;

    /**
     * Setting running to false ends the loop, and interrupt wakes the thread from its sleep. The
     * catch just continues, so the loop sees running=false and exits. The reference is cleared so
     * the next start creates a fresh thread.
     */
    private void stopFirmwareThread() {
        if (firmwareThread != null) {
            firmwareThread.running = false;
            firmwareThread.interrupt();
            firmwareThread = null;
        }
    }

    private void stopConfigThread() {
        if (configThread != null) {
            configThread.running = false;
            configThread.interrupt();
            configThread = null;
        }
    }

    /**
     * Built on a background thread when an upgrade is confirmed. The config sender waits until it
     * reports loaded.
     */
    private AppActivity.FirmwareFile configData = null;

    private FirmwareSendThread firmwareThread = null;
    private ConfigSendThread configThread = null;

    /**
     * Every 150 ms, resends the packet at index to address. Only onDataReceived moves index and
     * address forward, when a write acknowledgement arrives, so an unacknowledged packet is simply
     * sent again.
     */
    private class FirmwareSendThread extends Thread {
        private boolean running = true;
        public long index = 0;
        public long address = 0;

        @Override
        public void run() {
            super.run();
            while (running) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException ignored) {
                    continue;
                }
                if (null == firmwarePackets) {
                    continue;
                }
                long current = index;
                // An index outside the list, such as one computed from an unexpected
                // acknowledgement address, makes the thread wait instead of throwing.
                if (current < 0 || current >= firmwarePackets.size()) {
                    continue;
                }
                byte[] packet = firmwarePackets.get((int) current);
                // The last packet is not written. It ends the loop, calls finishUpgrade and shows
                // the success dialog, and closing that dialog finishes the activity.
                if (isLastPacket(packet)) {
                    running = false;
                    finishUpgrade();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.setProgress(100);
                            updateLoadingPopup.dismiss();
                            new PopupFactory.Builder(FirstSetLayout2.this)
                                    .setDismissOnTouchOutside(false)
                                    .setDismissOnBackPressed(false)
                                    .asCustom(new UpdateSuccDialog(FirstSetLayout2.this,
                                            new UpdateSuccDialog.ResultListener() {
                                                @Override
                                                public void onResult(UpdateSuccDialog dlg, UpdateSuccDialog.CloseReason reason) {
                                                    finish();
                                                }
                                            }))
                                    .show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is index divided by packetCount. For example, index 50 of
                            // 200 shows 25.
                            loadingDialog.setProgress((int) ((float) index / packetCount * 100.0f));
                        }
                    });
                    writePacket(address, packet);
                }
            }
        }
    }

    /**
     * Same resend-until-acknowledged loop as the firmware sender, but over configData.packets. It
     * finishes when index reaches the packet count instead of at a marker packet.
     */
    private class ConfigSendThread extends Thread {
        private boolean running = true;
        public long index = 0;
        public long address = 0;

        @Override
        public void run() {
            super.run();
            while (running) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException ignored) {
                    continue;
                }
                // configData is built on a background thread in onProgressShow, so the sender idles
                // until it exists and reports ready.
                if (configData == null || !configData.isLoaded()) {
                    continue;
                }
                if (index < configData.packets.size()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, index 10 of 40 packets shows 25 percent.
                            loadingDialog.setProgress((int) ((float) index / configData.packets.size() * 100.0f));
                        }
                    });
                    writePacket(address, configData.packets.get((int) index));
                } else {
                    running = false;
                    finishUpgrade();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.setProgress(100);
                            updateLoadingPopup.dismiss();
                            new PopupFactory.Builder(FirstSetLayout2.this)
                                    .setDismissOnTouchOutside(false)
                                    .setDismissOnBackPressed(false)
                                    .asCustom(new UpdateSuccDialog(FirstSetLayout2.this,
                                            new UpdateSuccDialog.ResultListener() {
                                                @Override
                                                public void onResult(UpdateSuccDialog dlg, UpdateSuccDialog.CloseReason reason) {
                                                    finish();
                                                }
                                            }))
                                    .show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Stopping first means only one firmware sender runs at a time. After the stop the reference
     * is null, so a new thread is always started.
     */
    private void startFirmwareThread() {
        stopFirmwareThread();
        if (null == firmwareThread) {
            firmwareThread = new FirmwareSendThread();
            firmwareThread.start();
        }
    }

    private void startConfigThread() {
        stopConfigThread();
        if (null == configThread) {
            configThread = new ConfigSendThread();
            configThread.start();
        }
    }

    /**
     * Cancels calibration, polls and timeouts, clears the connected mark in the BLE dialog and
     * closes the page.
     */
    @Override
    public void onDisconnected() {
        resetting = false;
        uiHandler.removeCallbacksAndMessages(null);
        if (bleDialog != null) bleDialog.clearConnected();
        finish();
    }

    @Override
    public void onScanStop() {
    }

    /**
     * A new connection, such as one chosen from the BLE dialog, closes this page.
     */
    @Override
    public void onConnected(BleDevice bean) {
        finish();
    }

    /**
     * Handling is posted to the UI thread, so it runs in order with the click handlers and
     * timeouts that share the same flags. Every frame is appended as hex to the test dialog if it
     * exists. All other parsing happens only for isFocDevice devices.
     */
    @Override
    public void onDataReceived(byte[] arr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (testDialog != null) {
                    testDialog.appendText(CommonUtils.formatHex("", true, arr, arr.length));
                }

                if (AppActivity.isFocDevice) {
                    CommonUtils.formatHex("有感接收数据-", true, arr, arr.length);
                    // A state frame must be longer than 55 bytes so that index 55 exists. Its byte
                    // sets deviceState and, if a motor query is waiting, opens the motor dialog.
                    if (arr.length > 55 && arr[0] == 2 && arr[2] == FOC_GET_VALUES) {
                        deviceState = arr[55] & 0xff;
                        CommonUtils.refresh();
                        if (waitingMotorRead) {
                            waitingMotorRead = false;
                            showMotorDialog();
                        }
                    }
                    // An exact writeAckCmd frame sets both senders back to index 0 and address 0,
                    // then starts a new config sender. startConfigThread stops any config sender
                    // already running.
                    if (Arrays.equals(arr, writeAckCmd)) {
                        if (firmwareThread != null) {
                            firmwareThread.index = 0;
                            firmwareThread.address = 0;
                        }
                        if (configThread != null) {
                            configThread.index = 0;
                            configThread.address = 0;
                        }
                        startConfigThread();
                    }
                    // write acknowledgement: bytes 4..7 hold the last written address
                    if (arr.length > 7 && arr[2] == FOC_WRITE) {
                        if (firmwareThread != null) {
                            firmwareThread.address = ((long) (arr[4] & 0xff) << 24)
                                    + ((arr[5] & 0xff) << 16)
                                    + ((arr[6] & 0xff) << 8)
                                    + (arr[7] & 0xff)
                                    + pageSize;
                            firmwareThread.index = firmwareThread.address / pageSize;
                        }
                        if (configThread != null) {
                            configThread.address = ((long) (arr[4] & 0xff) << 24)
                                    + ((arr[5] & 0xff) << 16)
                                    + ((arr[6] & 0xff) << 8)
                                    + (arr[7] & 0xff)
                                    + pageSize;
                            configThread.index = configThread.address / pageSize;
                        }
                    }
                    if (arr.length > 3) {
                        // This frame type is matched on byte 3 and handed whole to
                        // parseAdvancedData.
                        if (arr[3] == FOC_GET_MCONF) {
                            parseAdvancedData(arr);
                        }
                    }
                    // Motor check result in byte 4, which is signed: a value above 0 means success
                    // and 0 means failure. Both outcomes cancel the 90-second timeout and close
                    // the loading popup. Bytes from 0x80 up read as negative and match neither
                    // branch.
                    if (arr.length == 8 && arr[2] == FOC_DETECT_MOTOR) {
                        if ((arr[4]) > 0) {
                            loadingPopup.dismiss();
                            loadingHandler.removeCallbacksAndMessages(null);
                            Toast.makeText(FirstSetLayout2.this, FirstSetLayout2.this.getString(R.string.mtck_setsucc), Toast.LENGTH_LONG).show();
                        }
                        if ((arr[4]) == 0) {
                            loadingHandler.removeCallbacksAndMessages(null);
                            Toast.makeText(FirstSetLayout2.this, getString(R.string.fail2), Toast.LENGTH_LONG).show();
                            loadingPopup.dismiss();
                        }
                    }
                    if (Arrays.equals(arr, motorQueryCmd)) {
                        // A reply matching motorQueryCmd sends the settings only while a save or
                        // reset is pending, with savePending choosing between the two.
                        if (!busy) writeSettings(savePending);
                    }
                    if (Arrays.equals(arr, saveAckCmd)) {
                        // Setting busy back to true means a repeated acknowledgement is ignored.
                        // During calibration this branch is skipped and the calibration branch
                        // below handles the frame.
                        if (!busy && !resetting) {
                            busy = true;
                            if (saveDialog != null && saveDialog.isShow()) {
                                saveDialog.setSaveResult(true);
                                exitAllowed = true;
                                if (exitAfterSave) {
                                    exitAfterSave = false;
                                    finish();
                                }
                            }
                            if (savePending) {
                                Toast.makeText(FirstSetLayout2.this, getString(R.string.savesucc), Toast.LENGTH_LONG).show();
                                savePending = false;
                                exitAllowed = true;
                            }
                            // Clearing uiHandler cancels the pending 5-second failure timeout.
                            uiHandler.removeCallbacksAndMessages(null);
                        }
                    }

                    // Calibration finished: stops any remaining poll, closes the popup and reports
                    // success.
                    if (Arrays.equals(arr, saveAckCmd) && resetting) {
                        resetting = false;
                        uiHandler.removeCallbacksAndMessages(null);
                        demoPopup.dismiss();
                        Toast.makeText(FirstSetLayout2.this, getString(R.string.setsucc), Toast.LENGTH_LONG).show();
                    }

                    // Throttle bytes 7..10 form a big-endian integer divided by one million. For
                    // example, 00 0F 42 40 (1,000,000) gives 1.0. A frame shorter than 11 bytes is
                    // padded with zeros by copyOfRange. Values are only shown while the
                    // calibration dialog is open.
                    if (arr.length >= 7 && arr[2] == FOC_GET_THROTTLE && demoDialog.isShow()) {
                        byte[] dataBytes = Arrays.copyOfRange(arr, 7, 11);
                        float value = ((float) (((dataBytes[0] & 0xff) << 24) | ((dataBytes[1] & 0xff) << 16) | ((dataBytes[2] & 0xff) << 8) | (dataBytes[3] & 0xff))) / 1e6f;
                        demoDialog.setThrottleValue(value);
                    }
                }

            }
        });
    }

    @Override
    public void onProgressShow() {
        if (startDatePopup == null) {
            startDateDialog = new StartDateDialog(this);
            startDatePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(startDateDialog);
            startDateDialog.SetClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateLoadingPopup == null) {
                        loadingDialog = new LoadingDialog(FirstSetLayout2.this);
                        updateLoadingPopup = new PopupFactory.Builder(FirstSetLayout2.this)
                                .setDismissOnTouchOutside(false)
                                .setDismissOnBackPressed(false)
                                .asCustom(loadingDialog)
                                .show();
                    }
                    updateLoadingPopup.show();
                    startUpgrade();
                    if (configData == null) {
                        // load the firmware file off the UI thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String version = getFirmwareName();
                                configData = new AppActivity.FirmwareFile(FirstSetLayout2.this, version, firmwareStart, pageSize);
                            }
                        }).start();
                    }
                    startDateDialog.dismiss();
                }
            });
        }
        startDatePopup.show();
    }

    @Override
    public void onDestroy() {
        updatePopup = null;
        // Senders, polls and timeouts are stopped so no packets are written after the activity is
        // gone.
        stopFirmwareThread();
        stopConfigThread();
        uiHandler.removeCallbacksAndMessages(null);
        loadingHandler.removeCallbacksAndMessages(null);
        blinkHandler.removeCallbacksAndMessages(null);
        exitAllowed = true;
        super.onDestroy();
    }

    /**
     * Reads the device state from the intent and sets up rows with placeholder values. It creates
     * each dialog with the type code that onSelect switches on. applyDeviceSettings runs last,
     * after every dialog exists.
     */
    private void initViews() {
        deviceState = getIntent().getIntExtra(DEV_STATE_KEY, 0);

        motorSetText = findViewById(R.id.Motorsettx);
        // Smaller text is used when DisplayUtils.useSmallText says so.
        if (DisplayUtils.useSmallText(this)) {
            motorSetText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        handSetText = findViewById(R.id.Handsettx);
        if (DisplayUtils.useSmallText(this)) {
            handSetText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        newVersionImage = findViewById(R.id.NewVersionImg);
        // Models whose local version contains "12Y" never show the dot. Others use the same update
        // formula as the version click handler.
        boolean isOldModel = localVersion.contains("12Y");
        if (isOldModel) {
            newVersionImage.setVisibility(View.GONE);
        } else {
            String currentVersion = getFirmwareName();
            int localCmp = AppActivity.versionDistance(localVersion, currentVersion);
            boolean modelLessOrEqual = AppActivity.needsUpdate(localVersion, currentVersion);
            int currentVsLatest = VersionUtil.compare(versionNum, "4.9");
            boolean showDot =
                    (modelLessOrEqual || (currentVsLatest < 0 && localCmp >= 3))
                            && VersionUtil.compare(versionNum, "4.6") >= 0;
            newVersionImage.setVisibility(showDot ? View.VISIBLE : View.GONE);
        }
        setVersionText = findViewById(R.id.FirstLayout_SetVersion);
        returnButton = findViewById(R.id.FirstSetLayout_RetrunBtn);
        returnButton.setImageResources(false, R.mipmap.parm_reutrn_nor, R.mipmap.parm_reutrn_sel);
        bleButton = findViewById(R.id.FirstSetLayout2_BleBtn);
        handSetButton = findViewById(R.id.HandSetBtn);
        motorSetButton = findViewById(R.id.MotorSetBtn);
        operModeItem = findViewById(R.id.OperMode);
        operModeItem.setItemText(getString(R.string.OperatingMmode), getString(R.string.mode3));
        compensateItem = findViewById(R.id.CompensateBtn);
        compensateItem.setItemText(getString(R.string.CompensateBtn), getString(R.string.compensate1));
        maxBreakItem = findViewById(R.id.MaxBreakBtn);
        maxBreakItem.setItemText(getString(R.string.MaxBreak), "70%");
        maxForwardItem = findViewById(R.id.Maxforward);
        maxForwardItem.setItemText(getString(R.string.Maxforward), "100%");
        reverseForceItem = findViewById(R.id.ReverseForce);
        reverseForceItem.setItemText(getString(R.string.maxreverstip), "50%");
        dragBrakeItem = findViewById(R.id.DragBrake);
        dragBrakeItem.setItemText(getString(R.string.dragsettip), "70%");
        throttleDesItem = findViewById(R.id.ThrottleDes);
        throttleDesItem.setItemText(getString(R.string.throttledes), "Level 4");
        trailingAccItem = findViewById(R.id.TrailingAcc);
        trailingAccItem.setItemText(getString(R.string.trailingacc), "Level 7");
        // These two rows are shown only when versionNum is at least 3.0 or the model is the old
        // one. Otherwise they keep the visibility set in the layout.
        if (VersionUtil.compare(versionNum, "3.0") >= 0 || isOldModel) {
            throttleDesItem.setVisibility(View.VISIBLE);
            trailingAccItem.setVisibility(View.VISIBLE);
        }
        neutralRangeItem = findViewById(R.id.NeutralRange);
        neutralRangeItem.setItemText(getString(R.string.NeutralRange), "9%");
        punchItem = findViewById(R.id.Punch);
        punchItem.setItemText(getString(R.string.startupmodetip), "Level 6");
        voltageItem = findViewById(R.id.Voltage);
        voltageItem.setItemText(getString(R.string.becvlotip), "6.0v");
        motorItem = findViewById(R.id.Motor);
        motorItem.setItemText(getString(R.string.MOTOR), "CW");
        saveButton = findViewById(R.id.FirstSetSaveBtn);
        resetButton = findViewById(R.id.ResetBtn);
        cutoffItem = findViewById(R.id.Cutoff);
        cutoffItem.setItemText(getString(R.string.lowprotip), "3.0V/Cell((中)");
        lipoItem = findViewById(R.id.Lipo);
        lipoItem.setItemText(getString(R.string.batnumtip), "自动识别");
        operModeDialog = new FunSetDialog(this, AppActivity.operModeOptions, getString(R.string.OperatingMmode), getString(R.string.mode3));
        operModePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(operModeDialog);
        operModeDialog.setSelectListener(1, this);
        compensateDialog = new FunSetDialog(this, AppActivity.compensateOptions, getString(R.string.CompensateBtn), getString(R.string.sate2));
        compensatePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(compensateDialog);
        compensateDialog.setSelectListener(2, this);
        maxForwardDialog = new FunSetDialog(this, AppActivity.forwardOptions, getString(R.string.Maxforward), "100%");
        maxForwardPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(maxForwardDialog);
        maxForwardDialog.setSelectListener(3, this);
        // onSelect picks the label list with the same useExtendedOptions check. Both places must
        // agree, or a position would index a different list.
        reverseForceDialog = new FunSetDialog(this, AppActivity.useExtendedOptions() ? AppActivity.reverseOptionsExtended : AppActivity.reverseOptions, getString(R.string.maxreverstip), getString(R.string.defaultmax1));
        reverseForcePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(reverseForceDialog);
        reverseForceDialog.setSelectListener(4, this);
        dragBrakeDialog = new FunSetDialog(this, AppActivity.dragBrakeOptions, getString(R.string.dragsettip), "60%");
        dragBrakePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(dragBrakeDialog);
        dragBrakeDialog.setSelectListener(5, this);
        maxBreakDialog = new FunSetDialog(this, AppActivity.maxBrakeOptions, getString(R.string.maxdragsettip), getString(R.string.default70));
        maxBreakPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(maxBreakDialog);
        maxBreakDialog.setSelectListener(6, this);
        neutralRangeDialog = new FunSetDialog(this, AppActivity.neutralRangeOptions, getString(R.string.throttletip), getString(R.string.defaultmax4));
        neutralRangePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(neutralRangeDialog);
        neutralRangeDialog.setSelectListener(7, this);
        punchDialog = new FunSetDialog(this, AppActivity.useExtendedOptions() ? AppActivity.punchOptionsExtended : AppActivity.punchOptions
                , getString(R.string.startupmodetip), getString(R.string.defaultmode1));
        punchPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(punchDialog);
        punchDialog.setSelectListener(8, this);
        voltageDialog = new FunSetDialog(this, AppActivity.becVoltageOptions, getString(R.string.becvlotip), getString(R.string.defaultbec));
        voltagePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(voltageDialog);
        voltageDialog.setSelectListener(9, this);
        motorDirDialog = new FunSetDialog(this, AppActivity.motorDirectionOptions, getString(R.string.Motordirection), "CW");
        motorDirPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(motorDirDialog);
        motorDirDialog.setSelectListener(10, this);
        lipoDialog = new FunSetDialog(this, AppActivity.lipoOptions, getString(R.string.batnumtip), getString(R.string.defaultmax6));
        lipoPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(lipoDialog);
        lipoDialog.setSelectListener(11, this);
        cutoffDialog = new FunSetDialog(this, AppActivity.cutoffOptions, getString(R.string.lowprotip), getString(R.string.defaultlow));
        cutoffPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(cutoffDialog);
        cutoffDialog.setSelectListener(12, this);
        throttleDesDialog = new FunSetDialog(this, AppActivity.throttleDesOptions, getString(R.string.throttledes), "Level 4");
        // This initial position is replaced by applyDeviceSettings at the end of initViews.
        throttleDesDialog.selectPosition(0);
        throttleDesPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(throttleDesDialog);
        throttleDesDialog.setSelectListener(13, this);
        trailingAccDialog = new FunSetDialog(this, AppActivity.trailingAccOptions, getString(R.string.trailingacc), "Level 7");
        trailingAccDialog.selectPosition(0);
        trailingAccPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(trailingAccDialog);
        trailingAccDialog.setSelectListener(14, this);
        demoDialog = new DemoDialog(this, AppActivity.calibrationOptions);
        demoPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).setDismissOnBackPressed(false).asCustom(demoDialog);
        applyDeviceSettings();
    }


    /**
     * Moves each dialog to the position stored in the static settings. Trailing acceleration is
     * the exception: it is derived from trailingAccLevel through levelToPosition, not from
     * trailingAcc.
     */
    private void applyDeviceSettings() {
        cutoffDialog.selectPosition(AppActivity.cutoff);
        reverseForceDialog.selectPosition(AppActivity.reverseForce);
        maxForwardDialog.selectPosition(AppActivity.maxForward);
        operModeDialog.selectPosition(AppActivity.operMode);
        compensateDialog.selectPosition(AppActivity.compensate);
        dragBrakeDialog.selectPosition(AppActivity.dragBrake);
        maxBreakDialog.selectPosition(AppActivity.maxBrake);
        neutralRangeDialog.selectPosition(AppActivity.neutralRange);
        punchDialog.selectPosition(AppActivity.punch);
        voltageDialog.selectPosition(AppActivity.becVoltage);
        motorDirDialog.selectPosition(AppActivity.motorDirection);
        lipoDialog.selectPosition(AppActivity.lipoCells);
        throttleDesDialog.selectPosition(AppActivity.throttleDes);
        trailingAccDialog.selectPosition(levelToPosition(trailingAccLevel));
    }

    /**
     * Bits 4, 8, 16 and 32 of deviceState are fault flags. Only the first one set, in this order,
     * produces a message. For example, a state of 40 has bits 8 and 32 set and shows only the
     * low-voltage tip.
     */
    private void showMotorDialog() {
        // fault flags reported in the device state byte
        boolean encoderError = (deviceState & 4) == 4;
        boolean lowVoltage = (deviceState & 8) == 8;
        boolean mosTemp = (deviceState & 16) == 16;
        boolean motorTemp = (deviceState & 32) == 32;
        // The fault flags block the motor check only for isFocDevice devices. Otherwise the motor
        // dialog opens regardless of deviceState.
        if (AppActivity.isFocDevice && (encoderError || lowVoltage || mosTemp || motorTemp)) {
            String msg = null;
            if (encoderError) msg = getString(R.string.EnCdeErTip);
            else if (lowVoltage) msg = getString(R.string.lowtip1);
            else if (mosTemp) msg = getString(R.string.MosToptTip);
            else if (motorTemp) msg = getString(R.string.MtrToptTip);
            if (!TextUtils.isEmpty(msg)) CommonUtils.showTip(this, msg);
        } else {
            // The motor dialog is built once. Confirming shows the loading popup, sets a 90-second
            // failure timeout on loadingHandler and starts the check. The timeout is cancelled
            // only by a detect-motor result frame.
            if (motorPopup == null) {
                motorDialog = new MotorDialog(this);
                motorPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(motorDialog);
                motorDialog.SetClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadingPopup == null)
                            loadingPopup = new PopupFactory.Builder(FirstSetLayout2.this)
                                    .setDismissOnBackPressed(false)
                                    .asLoading(FirstSetLayout2.this.getString(R.string.loading));
                        loadingPopup.show();
                        loadingHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.showTip(FirstSetLayout2.this, FirstSetLayout2.this.getString(R.string.fail2));
                                loadingPopup.dismiss();
                            }
                        }, 90000);
                        FirstSetLayout2.this.startMotorCheck();
                        motorPopup.dismiss();
                    }
                });
            }
            motorPopup.show();
        }
    }

    @Override
    public void onSelect(int type, int position, boolean marked, boolean changed, boolean highlighted) {
        if (changed) {
            exitAllowed = false;
        }
        switch (type) {
            case 1: {
                AppActivity.operMode = position;
                // The operating-mode label uses mode4 for position 0 and mode2 for every other
                // position, not the option list.
                operModeItem.setValue(getString(position == 0 ? R.string.mode4 : R.string.mode2), marked, highlighted);
                break;
            }
            case 2: {
                AppActivity.compensate = position;
                compensateItem.setValue(AppActivity.compensateOptions.get(position), marked, highlighted);
                break;
            }
            case 3: {
                AppActivity.maxForward = position;
                maxForwardItem.setValue(AppActivity.forwardOptions.get(position), marked, highlighted);
                break;
            }
            case 4: {
                AppActivity.reverseForce = position;
                reverseForceItem.setValue((AppActivity.useExtendedOptions() ? AppActivity.reverseOptionsExtended : AppActivity.reverseOptions).get(position), marked, highlighted);
                break;
            }
            case 5: {
                AppActivity.dragBrake = position;
                dragBrakeItem.setValue(AppActivity.dragBrakeOptions.get(position), marked, highlighted);
                break;
            }
            case 6: {
                AppActivity.maxBrake = position;
                maxBreakItem.setValue(AppActivity.maxBrakeOptions.get(position), marked, highlighted);
                break;
            }
            case 7: {
                AppActivity.neutralRange = position;
                neutralRangeItem.setValue(AppActivity.neutralRangeOptions.get(position), marked, highlighted);
                break;
            }
            case 8: {
                AppActivity.punch = position;
                punchItem.setValue((AppActivity.useExtendedOptions() ? AppActivity.punchOptionsExtended : AppActivity.punchOptions).get(position), marked, highlighted);
                break;
            }
            case 9: {
                AppActivity.becVoltage = position;
                voltageItem.setValue(AppActivity.becVoltageOptions.get(position), marked, highlighted);
                break;
            }
            case 10: {
                AppActivity.motorDirection = position;
                motorItem.setValue(AppActivity.motorDirectionOptions.get(position), marked, highlighted);
                break;
            }
            case 11: {
                AppActivity.lipoCells = position;
                lipoItem.setValue(AppActivity.lipoOptions.get(position), marked, highlighted);
                break;
            }
            case 12: {
                AppActivity.cutoff = position;
                cutoffItem.setValue(AppActivity.cutoffOptions.get(position), marked, highlighted);
                break;
            }
            case 13: {
                AppActivity.throttleDes = position;
                throttleDesItem.setValue(AppActivity.throttleDesOptions.get(position), marked, highlighted);
                break;
            }
            case 14: {
                AppActivity.trailingAcc = position;
                trailingAccItem.setValue(AppActivity.trailingAccOptions.get(position), marked, highlighted);
                AppActivity.trailingAccLevel = position + 1;
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this page for BLE callbacks on every resume, so frames and connection events
        // come here while the page is in front.
        setBleCallback(this);
    }

    @Override
    public void onStop() {
        // Any tip still showing is cancelled when the page stops.
        CommonUtils.cancelTip();
        super.onStop();
    }

    @Override
    public void onDeviceFound(String name, String address, BluetoothDevice device, byte[] scanRecord) {

    }

}
