/*
 * An Android settings screen for a Bluetooth-connected device. It shows each stored parameter in a
 * row, lets the user change it through a pick-list popup, and handles replies to save, hand-set,
 * motor-check and firmware-update requests. bindViews builds sixteen FunSetDialog popups, one per
 * listener id. A pick comes back through onSelect, which writes the position into a shared
 * AppActivity field, while refreshDialogValues pushes those fields back into the dialogs.
 * onDataReceived moves every incoming packet onto the UI thread and branches on its byte at index
 * 3. Depending on isHexFirmware, firmware goes out either from a 50 ms handler loop steered by
 * E_CHUNK replies or from DataSendThread steered by E_UPGRADE replies, while VersionCheckThread
 * polls demo state.
 */
package com.example.regulation.Layout;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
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
import com.example.regulation.Dialog.TestDialog;
import com.example.regulation.View.SetItemView;
import com.example.regulation.View.lxImg;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.snail.regulation.R;

import unnamed.BleDevice;
import unnamed.CommonUtils;
import unnamed.PopupFactory;

/**
 * Implements BleCallback so the base activity can deliver connection and packet events here, and
 * SelectListener so one onSelect method receives the picks from every parameter dialog.
 */
public class FirstSetLayout extends AppActivity implements AppActivity.BleCallback, FunSetDialog.SelectListener {
    /**
     * Label passed to formatHex when a save reply is logged.
     */
    public final String logTag = "fisrtset";
    public lxImg bleBtn;
    public TextView versionText;
    public ImageView newVersionImage;
    public ConstraintLayout handSetBtn;
    public ConstraintLayout motorSetBtn;
    public TextView saveButton;
    public TextView resetButton;
    public TextView debugText;
    public lxImg returnBtn;
    public SetItemView operatingModeItem;
    public SetItemView motorDirectionItem;
    public SetItemView dragSetItem;
    public SetItemView lowProtectItem;
    public SetItemView startupModeItem;
    public SetItemView becVoltageItem;
    public SetItemView maxDragItem;
    public SetItemView maxReverseItem;
    public SetItemView initialBreakItem;
    public SetItemView throttleItem;
    public SetItemView enterAngleItem;
    public SetItemView battNumItem;
    public SetItemView maxForwardItem = null;
    public SetItemView throttleDescItem = null;
    public SetItemView torsionForceItem = null;
    public SetItemView trailingAccItem = null;
    public boolean busy;
    public BasePopupView operatingModePopup;
    public BasePopupView motorDirectionPopup;
    public BasePopupView dragSetPopup;
    public FunSetDialog dragSetDialog;
    public BasePopupView lowProtectPopup;
    public BasePopupView startupModePopup;
    public BasePopupView becVoltagePopup;
    public BasePopupView maxDragPopup;
    public BasePopupView maxReversePopup;
    public BasePopupView initialBreakPopup;
    public BasePopupView throttlePopup;
    public BasePopupView enterAnglePopup;
    public BasePopupView battNumPopup;

    public BasePopupView maxForwardPopup;
    public BasePopupView throttleDescPopup;
    public BasePopupView torsionForcePopup;
    public BasePopupView trailingAccPopup;

    public FunSetDialog operatingModeDialog;
    public FunSetDialog motorDirectionDialog;
    public FunSetDialog lowProtectDialog;
    public FunSetDialog startupModeDialog;
    public FunSetDialog becVoltageDialog;
    public FunSetDialog maxDragDialog;
    public FunSetDialog maxReverseDialog;
    public FunSetDialog initialBreakDialog;
    public FunSetDialog throttleDialog;
    public FunSetDialog enterAngleDialog;
    public FunSetDialog battNumDialog;

    public FunSetDialog throttleDescDialog;
    public FunSetDialog trailingAccDialog;
    public FunSetDialog torsionForceDialog;
    public FunSetDialog maxForwardDialog;

    public BleDialog bleDialog;
    public BasePopupView blePopup;

    public LoadingPopupView loadingPopup;
    public BasePopupView returnPopup;
    public RetrunDialog returnDialog;
    public MotorDialog motorDialog;
    public BasePopupView motorPopup;
    public BasePopupView testPopup;
    public TestDialog testDialog;
    public SaveDialog saveDialog;
    public BasePopupView savePopup;
    public LoadingDialog loadingDialog;
    public BasePopupView loadingDialogPopup;

    public BasePopupView demoPopup;
    public DemoDialog demoDialog;

    /**
     * Runs the Bluetooth button blink and the delayed finish after a successful chunked firmware
     * update.
     */
    public Handler blinkHandler = new Handler();

    /**
     * Shared by the five-second long-press timer, the two-second demo cooldown, the hand-set retry
     * loop and the save retry loop. A removeCallbacksAndMessages(null) from any of them cancels
     * every pending task on this handler.
     */
    public Handler touchHandler = new Handler();
    /**
     * Carries the firmware send loops and pollRunnable. An E_CHUNK reply or an upgrade
     * acknowledgement clears all of its tasks before anything new is scheduled.
     */
    public Handler sendHandler = new Handler();
    /**
     * Gates demo step sends and the hand-set retry loop. A hand-set reply sets it true, which both
     * ends the retry loop and allows demo steps; a demo step sets it false for two seconds.
     */
    public boolean demoEnabled = true;
    /**
     * Counts hand-set sends within one press of the hand-set button; the press resets it to zero.
     */
    public int connectAttempts = 0;

    /**
     * Set only when the user opens the motor dialog, so a motor-check reply produces a toast just
     * once per request; replies arriving without a request only close the loading popup.
     */
    public boolean mtckPending = false;
    /**
     * Holds only the 90-second motor-check timeout, which a motor-check reply cancels.
     */
    public Handler workHandler = new Handler();

    /**
     * Toggles the Bluetooth button's selected look every 800 ms by re-posting itself. Clearing the
     * handler first keeps a second call from starting a second, overlapping toggle.
     */
    private void startBleBlink() {
        blinkHandler.removeCallbacksAndMessages(null);
        blinkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleBtn.setSel(!bleBtn.getSel());
                blinkHandler.postDelayed(this, 800);
            }
        }, 800);
    }

    /**
     * On link loss the device list is refreshed, if the dialog exists, and the screen closes,
     * since none of its actions work without a connection.
     */
    @Override
    public void onDisconnected() {
        if (bleDialog != null) bleDialog.refreshList();
        finish();
    }

    /**
     * Scan and connect events need no handling on this screen; these bodies exist only to satisfy
     * BleCallback.
     */
    @Override
    public void onDeviceFound(String name, String address, BluetoothDevice device, byte[] scanRecord) {
    }

    @Override
    public void onConnected(BleDevice device) {
    }

    @Override
    public void onScanStop() {
    }

    /**
     * bindViews must run before bindListeners, because the listeners attach to views and to
     * demoDialog, which bindViews creates; the version thread starts last, once demoPopup exists
     * for it to poll.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain every id bindViews looks up, since each result is used right
        // away without a null check.
        int layoutRes = AppActivity.isNewModel() ? R.layout.activity_first_set_layout_1 : R.layout.activity_first_set_layout;
        setContentView(layoutRes);
        bindViews();
        bindListeners();
        startVersionCheck();
    }

    /**
     * Stops both worker threads and clears all four handlers, so no delayed runnable touches views
     * or popups after the activity is gone.
     */
    @Override
    public void onDestroy() {
        saved = true;
        stopVersionCheck();
        stopDataSendThread();
        blinkHandler.removeCallbacksAndMessages(null);
        touchHandler.removeCallbacksAndMessages(null);
        sendHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void bindViews() {
        debugText = findViewById(R.id.debugtx111);
        bleBtn = findViewById(R.id.FirstSetLayout_BleBtn);
        versionText = findViewById(R.id.FirstLayout_SetVersion);
        newVersionImage = findViewById(R.id.NewVersionImg);
        String fw = AppActivity.getFirmwareName();
        // The new-version badge shows only when the firmware name matches the device name and the
        // device version compares as lower, meaning a negative result, than the published one. The
        // version click handler and onDataReceived apply the same test.
        int cmp = VersionUtil.compare(versionNum, AppActivity.getNewVersion());
        newVersionImage.setVisibility((AppActivity.isFirmwareMatch(deviceName, fw) && cmp < 0) ? View.VISIBLE : View.GONE);
        handSetBtn = findViewById(R.id.HandSetBtn);
        motorSetBtn = findViewById(R.id.MotorSetBtn);
        saveButton = findViewById(R.id.FirstSetSaveBtn);
        resetButton = findViewById(R.id.ResetBtn);
        returnBtn = findViewById(R.id.FirstSetLayout_RetrunBtn);
        returnBtn.setImageResources(false, R.mipmap.parm_reutrn_nor, R.mipmap.parm_reutrn_sel);
        operatingModeItem = findViewById(R.id.OperatingMmode);
        // Each row gets its title and a starting value text here; onSelect later replaces the
        // value through setValue.
        operatingModeItem.setItemText(getString(R.string.OperatingMmode), getString(R.string.mode2));
        motorDirectionItem = findViewById(R.id.Motordirection);
        motorDirectionItem.setItemText(getString(R.string.Motordirection), "CW");
        dragSetItem = findViewById(R.id.DragSetBtn);
        dragSetItem.setItemText(getString(R.string.dragsettip), "5%");
        lowProtectItem = findViewById(R.id.LowBtproBtn);
        lowProtectItem.setItemText(getString(R.string.lowprotip), "3.2V/Cell");
        startupModeItem = findViewById(R.id.StartupModeBtn);
        startupModeItem.setItemText(getString(R.string.startupmodetip), "5级");
        becVoltageItem = findViewById(R.id.BECVloBtn);
        becVoltageItem.setItemText(getString(R.string.becvlotip), "6.0v");
        maxDragItem = findViewById(R.id.MaxDragSetBtn);
        maxDragItem.setItemText(getString(R.string.maxdragsettip), "50%");
        maxReverseItem = findViewById(R.id.MaxReversForceBtn);
        maxReverseItem.setItemText(getString(R.string.maxreverstip), "25%");
        initialBreakItem = findViewById(R.id.InitialbreakBtn);
        initialBreakItem.setItemText(getString(R.string.initialbreaktip), "等于拖刹值");
        throttleItem = findViewById(R.id.ThrottleBtn);
        throttleItem.setItemText(getString(R.string.throttletip), "9%(正常)");
        enterAngleItem = findViewById(R.id.EnterAngleBtn);
        enterAngleItem.setItemText(getString(R.string.enterangle), "15°");
        battNumItem = findViewById(R.id.BattNumBtn);
        battNumItem.setItemText(getString(R.string.batnumtip), "自动检测");
        maxForwardItem = findViewById(R.id.mMaxForwdIt);
        maxForwardItem.setItemText(getString(R.string.mMaxForwdIt), "25%");
        throttleDescItem = findViewById(R.id.mThroTtledesIt);
        throttleDescItem.setItemText(getString(R.string.mThroTtledesIt), "Level1");
        torsionForceItem = findViewById(R.id.mTorsionForceIt);
        torsionForceItem.setItemText(getString(R.string.mTorsionForceIt), "低");
        trailingAccItem = findViewById(R.id.mTrailingAccIt);
        trailingAccItem.setItemText(getString(R.string.mTrailingAccIt), "Level1");
        if (AppActivity.isNewModel()) {
            // The drag option list and default label differ by model. Case 0 of onSelect
            // must pick the same list, or positions index the wrong entries.
            dragSetDialog = new FunSetDialog(this, dragOptionsNew, getString(R.string.dragsettip), getString(R.string.default60));
        } else {
            dragSetDialog = new FunSetDialog(this, AppActivity.dragOptions, getString(R.string.dragsettip), getString(R.string.default0));
        }
        dragSetPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(dragSetDialog);
        // Each listener id, 0 to 15, is the dialogType that selects a case in onSelect.
        // Ids and cases must stay paired.
        dragSetDialog.setSelectListener(0, this);
        // The low-protection default label depends on whether the high-voltage flag or the new
        // model is set.
        lowProtectDialog = new FunSetDialog(this, lowProtectOptions, getString(R.string.lowprotip), getString(AppActivity.highVoltage || AppActivity.isNewModel() ? R.string.hight : R.string.defaultlow));
        lowProtectPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(lowProtectDialog);
        lowProtectDialog.setSelectListener(1, this);
        startupModeDialog = new FunSetDialog(this, startupModeOptions, getString(R.string.startupmodetip), getString(R.string.defaultmode));
        startupModePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(startupModeDialog);
        startupModeDialog.setSelectListener(2, this);
        becVoltageDialog = new FunSetDialog(this, becVoltageOptions, getString(R.string.becvlotip), getString(R.string.defaultbec));
        becVoltagePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(becVoltageDialog);
        becVoltageDialog.setSelectListener(3, this);
        // As with the drag list, case 4 of onSelect must choose the same model-specific list as
        // this branch.
        if (AppActivity.isNewModel()) {
            maxDragDialog = new FunSetDialog(this, maxDragOptionsNew, getString(R.string.maxdragsettip), getString(R.string.defaultmax));
        } else {
            maxDragDialog = new FunSetDialog(this, maxDragOptions, getString(R.string.maxdragsettip), getString(R.string.defaultmax));
        }
        maxDragPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(maxDragDialog);
        maxDragDialog.setSelectListener(4, this);
        maxReverseDialog = new FunSetDialog(this, maxReverseOptions, getString(R.string.maxreverstip), getString(R.string.defaultmax1));
        maxReversePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(maxReverseDialog);
        maxReverseDialog.setSelectListener(5, this);
        initialBreakDialog = new FunSetDialog(this, initialBreakOptions, getString(R.string.initialbreaktip), getString(R.string.defaultmax3));
        initialBreakPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(initialBreakDialog);
        initialBreakDialog.setSelectListener(6, this);
        throttleDialog = new FunSetDialog(this, throttleOptions, getString(R.string.throttletip), getString(R.string.defaultmax4));
        throttlePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(throttleDialog);
        throttleDialog.setSelectListener(7, this);
        enterAngleDialog = new FunSetDialog(this, enterAngleOptions, getString(R.string.enterangle), getString(R.string.defaultmax5));
        enterAnglePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(enterAngleDialog);
        enterAngleDialog.setSelectListener(8, this);
        // Case 9 of onSelect repeats this model test to pick the label list, so the position maps
        // to the same entry.
        battNumDialog = new FunSetDialog(this, isNewModel() ? battNumOptionsNew : battNumOptions, getString(R.string.batnumtip), getString(R.string.defaultmax6));
        battNumPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(battNumDialog);
        battNumDialog.setSelectListener(9, this);
        // On the new model the operating-mode list and its stored values differ;
        // refreshDialogValues and case 10 translate between them.
        if (AppActivity.isNewModel()) {
            operatingModeDialog = new FunSetDialog(this, operatingModeOptionsNew, getString(R.string.OperatingMmode), getString(R.string.mode3));
        } else {
            operatingModeDialog = new FunSetDialog(this, operatingModeOptions, getString(R.string.OperatingMmode), getString(R.string.mode2));
        }
        operatingModePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(operatingModeDialog);
        operatingModeDialog.setSelectListener(10, this);
        motorDirectionDialog = new FunSetDialog(this, motorDirectionOptions, getString(R.string.Motordirection), "CW");
        motorDirectionPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(motorDirectionDialog);
        motorDirectionDialog.setSelectListener(11, this);
        maxForwardDialog = new FunSetDialog(this, maxForwardOptions, getString(R.string.mMaxForwdIt), "100%");
        maxForwardPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(maxForwardDialog);
        maxForwardDialog.setSelectListener(12, this);
        throttleDescDialog = new FunSetDialog(this, throttleDescOptions, getString(R.string.mThroTtledesIt), "Level 4");
        throttleDescPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(throttleDescDialog);
        throttleDescDialog.setSelectListener(13, this);
        torsionForceDialog = new FunSetDialog(this, torsionForceOptions, getString(R.string.mTorsionForceIt), getString(R.string.compensate1));
        torsionForcePopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(torsionForceDialog);
        torsionForceDialog.setSelectListener(14, this);
        trailingAccDialog = new FunSetDialog(this, trailingAccOptions, getString(R.string.mTrailingAccIt), "Level 7");
        trailingAccPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(trailingAccDialog);
        trailingAccDialog.setSelectListener(15, this);
        demoDialog = new DemoDialog(this, demoOptions);
        // Unlike the parameter popups, the demo popup ignores outside touches and the back key.
        demoPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).setDismissOnBackPressed(false).asCustom(demoDialog);
        // Runs only after all sixteen dialogs exist, because it calls selectPosition on each of
        // them.
        refreshDialogValues();
    }

    /**
     * Copies every stored AppActivity value into its dialog's selected position and sets row
     * visibility by model. It runs after a status packet is parsed and after a reset.
     */
    private void refreshDialogValues() {
        motorDirectionDialog.selectPosition(AppActivity.motorDirectionValue);
        if (AppActivity.isNewModel()) {
            // The new model stores operating mode as 2 or 1, while its dialog has positions 0 and
            // 1. Stored 2 selects position 0 and any other value selects position 1; case 10 maps
            // back, so a stored 1 becomes position 1, which is saved again as 1.
            int pos = (AppActivity.operatingModeValue == 2) ? 0 : 1;
            operatingModeDialog.selectPosition(pos);
        } else {
            int pos = (AppActivity.operatingModeValue);
            operatingModeDialog.selectPosition(pos);
        }
        dragSetDialog.selectPosition(AppActivity.dragValue);
        // A negative stored low-protection value selects position 0 in the dialog. onSelect shows
        // "---" only when it is handed a negative position.
        lowProtectDialog.selectPosition(AppActivity.lowProtectValue < 0 ? 0 : AppActivity.lowProtectValue);
        startupModeDialog.selectPosition(AppActivity.startupModeValue);
        becVoltageDialog.selectPosition(AppActivity.becVoltageValue);
        maxDragDialog.selectPosition(AppActivity.maxDragValue);
        maxReverseDialog.selectPosition(AppActivity.maxReverseValue);
        initialBreakDialog.selectPosition(AppActivity.initialBreakValue);
        throttleDialog.selectPosition(AppActivity.throttleValue);
        enterAngleDialog.selectPosition(AppActivity.enterAngleValue);
        battNumDialog.selectPosition(AppActivity.battNumValue);

        maxForwardDialog.selectPosition(AppActivity.maxForwardValue);
        throttleDescDialog.selectPosition(AppActivity.throttleDescValue);
        torsionForceDialog.selectPosition(AppActivity.torsionForceValue);
        trailingAccDialog.selectPosition(AppActivity.trailingAccValue);

        // The new model shows max forward, torsion force, trailing acceleration and the motor
        // button, and hides initial break. The throttle description row stays hidden on both
        // models, though its dialog and listener are still wired.
        int vis = AppActivity.isNewModel() ? View.VISIBLE : View.GONE;
        maxForwardItem.setVisibility(vis);
        throttleDescItem.setVisibility(View.GONE);
        torsionForceItem.setVisibility(vis);
        trailingAccItem.setVisibility(vis);
        motorSetBtn.setVisibility(vis);
        initialBreakItem.setVisibility(AppActivity.isNewModel() ? View.GONE : View.VISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        // A press held for five seconds opens the test dialog, and releasing earlier cancels it.
        // Returning false leaves the event unconsumed, so the click listener below still fires on
        // a short tap.
        bleBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The test dialog is created only once and never cleared, so the
                                // long press opens it only on its first use per activity instance.
                                if (testDialog == null) {
                                    testDialog = new TestDialog(FirstSetLayout.this);
                                    testPopup = new PopupFactory.Builder(FirstSetLayout.this).setDismissOnTouchOutside(false).asCustom(testDialog);
                                    testPopup.show();
                                }
                            }
                        }, 5000);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Clears every pending touchHandler task, not just the long-press timer.
                        touchHandler.removeCallbacksAndMessages(null);
                        break;
                }
                return false;
            }
        });
        bleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connected device is removed from the scanned list by address before the
                // dialog is shown. The break right after remove ends iteration, since continuing
                // over a list modified inside a for-each would throw.
                if (AppActivity.connectedDevice != null) {
                    for (BleDevice deviceItem : AppActivity.scannedDevices) {
                        if (deviceItem.getAddress().equals(AppActivity.connectedDevice.getAddress())) {
                            AppActivity.scannedDevices.remove(deviceItem);
                            break;
                        }
                    }
                }
                // The dialog and popup are built once and reused, so later taps only update the
                // connected name and show it again.
                if (bleDialog == null) {
                    bleDialog = new BleDialog(FirstSetLayout.this, AppActivity.scannedDevices);
                    blePopup = new PopupFactory.Builder(FirstSetLayout.this).setDismissOnTouchOutside(false).asCustom(bleDialog);
                }
                if (AppActivity.connectedDevice != null) {
                    bleDialog.setConnected(AppActivity.connectedDevice.getName());
                }
                blePopup.show();
            }
        });
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update popup is built on demand, filled with the local and server firmware
                // names, and flagged as forced under the same rule as the badge in bindViews.
                AppActivity.buildUpdatePopup(FirstSetLayout.this);
                String made = localVersion;
                String server = AppActivity.getFirmwareName();
                int cmp = VersionUtil.compare(versionNum, AppActivity.getNewVersion());
                AppActivity.updateDialog.setForceUpdate(AppActivity.isFirmwareMatch(deviceName, server) && cmp < 0);
                AppActivity.updateDialog.setVersions(made, server);
                AppActivity.updatePopup.show();
            }
        });
        demoDialog.setOnDemoListener(new DemoDialog.OnDemoListener() {

            @Override
            public void onStepSelected(int index) {
                // A step sends index plus one, so step 0 sends 1 and the value 0 is left to the
                // hand-set button's request. Further steps are then blocked for two seconds;
                // setting the flag after posting is fine because both run on the UI thread.
                if (demoEnabled) {
                    sendHandSet(index + 1);
                    touchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            demoEnabled = true;
                        }
                    }, 2000);
                    demoEnabled = false;
                }
            }

            @Override
            public void onClosed() {
                // Closing the demo lifts any cooldown at once, so reopening it allows an immediate
                // step.
                demoEnabled = true;
            }
        });
        operatingModeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operatingModePopup.show();
            }
        });
        motorDirectionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motorDirectionPopup.show();
            }
        });
        motorSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked before the dialog opens so the later motor-check reply is known to answer
                // this request.
                mtckPending = true;
                showMotorDialog();
            }
        });
        handSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends hand-set request 0 every 200 ms until a hand-set reply sets demoEnabled.
                // Runs at 200, 400 and 600 ms each send once; the run at 800 ms finds
                // connectAttempts at 4, shows the failure toast and stops re-posting.
                demoEnabled = false;
                connectAttempts = 0;
                touchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!demoEnabled) {
                            connectAttempts++;
                            if (connectAttempts > 3) {
                                touchHandler.removeCallbacksAndMessages(this);
                                Toast.makeText(FirstSetLayout.this, getString(R.string.fail1), Toast.LENGTH_LONG).show();
                                return;
                            }
                            sendHandSet(0);
                            touchHandler.postDelayed(this, 200);
                        }
                    }
                }, 200);
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the stored parameters, then pushes them into the dialogs so the rows show
                // the new values.
                resetParams();
                refreshDialogValues();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save popup is built once, ignoring back presses and outside touches so the
                // result can be shown in it.
                if (saveDialog == null) {
                    saveDialog = new SaveDialog(FirstSetLayout.this);
                    savePopup = new PopupFactory.Builder(FirstSetLayout.this).setDismissOnBackPressed(false).setDismissOnTouchOutside(false).asCustom(saveDialog);
                }
                savePopup.show();
                // Cleared so that the next save reply is accepted by onDataReceived and can stop
                // this loop.
                transferring = false;
                // Sends the save command every 200 ms until a save reply sets transferring.
                // saveAttempts is tested after each send: from zero the runs at 200, 400 and 600
                // ms raise it to 3, and the run at 800 ms sends a fourth time, resets it and
                // reports failure.
                touchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendSaveCommand();
                        if (saveAttempts == 3) {
                            saveAttempts = 0;
                            saveDialog.setSaveResult(false);
                            touchHandler.removeCallbacksAndMessages(null);
                            return;
                        }
                        if (!transferring) {
                            saveAttempts++;
                            touchHandler.postDelayed(this, 200);
                        }
                    }
                }, 200);
            }
        });
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saved turns false on any user pick in onSelect, and true when a save
                // reply arrives.
                if (!saved) {
                    new PopupFactory.Builder(FirstSetLayout.this).setDismissOnBackPressed(false).asConfirm(getString(R.string.Tip), getString(R.string.saveTip), new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming starts the save flow and keeps the screen open; the user
                            // returns again after it finishes.
                            saveButton.performClick();
                        }
                    }, new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            // Declining leaves without saving and closes the screen.
                            finish();
                        }
                    }).show();
                } else {
                    finish();
                }
            }
        });
        dragSetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragSetPopup.show();
            }
        });
        lowProtectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lowProtectPopup.show();
            }
        });
        startupModeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startupModePopup.show();
            }
        });
        becVoltageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                becVoltagePopup.show();
            }
        });
        maxDragItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maxDragPopup.show();
            }
        });
        maxReverseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maxReversePopup.show();
            }
        });
        initialBreakItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialBreakPopup.show();
            }
        });
        throttleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                throttlePopup.show();
            }
        });
        enterAngleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterAnglePopup.show();
            }
        });
        battNumItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                battNumPopup.show();
            }
        });
        maxForwardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maxForwardPopup.show();
            }
        });
        throttleDescItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                throttleDescPopup.show();
            }
        });
        torsionForceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                torsionForcePopup.show();
            }
        });
        trailingAccItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trailingAccPopup.show();
            }
        });

    }

    /**
     * Builds the motor dialog once. Its button shows a loading popup, arms a 90-second timeout
     * that shows the failure tip, starts the motor check and closes the dialog; a motor-check
     * reply dismisses the loading popup and cancels the timeout.
     */
    private void showMotorDialog() {
        if (motorPopup == null) {
            motorDialog = new MotorDialog(this);
            motorPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(motorDialog);
            motorDialog.SetClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadingPopup == null) {
                        loadingPopup = new PopupFactory.Builder(FirstSetLayout.this).setDismissOnBackPressed(false).asLoading(getString(R.string.loading));
                    }
                    loadingPopup.show();
                    workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showTip(FirstSetLayout.this, getString(R.string.fail2));
                            loadingPopup.dismiss();
                        }
                    }, 90 * 1000);
                    startMotorCheck();
                    motorPopup.dismiss();
                }
            });
        }
        motorPopup.show();
    }

    /**
     * Any running thread is stopped first; because stopping nulls the field, the null check then
     * always passes and a fresh thread starts.
     */
    private void startVersionCheck() {
        stopVersionCheck();
        if (versionThread == null) {
            versionThread = new VersionCheckThread();
            versionThread.start();
        }
    }

    /**
     * Re-registering on resume routes Bluetooth events back to this screen after another screen
     * held the callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        setBleCallback(this);
        if (bleDialog != null) bleDialog.refreshList();
    }

    /**
     * All handling runs on the UI thread because it touches views and popups. Several tests below
     * can match the same packet, and each test is checked in turn unless a branch returns early.
     */
    @Override
    public void onDataReceived(byte[] packet) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Since && binds tighter than ||, this matches either a packet of more than 3
                // bytes with 0x45, 5, E_ID and E_STATUS in its first four bytes, or a packet of
                // more than 4 bytes with 0x45 first, E_STATUS at index 3 and 255 at index 4.
                if (packet.length > 3 && packet[0] == 0x45 && packet[1] == 5 && packet[2] == E_ID && packet[3] == E_STATUS || packet.length > 4 && packet[0] == 0x45 && packet[3] == E_STATUS && (packet[4] & 255) == 255) {
                    AppActivity.buildUpdatePopup(FirstSetLayout.this);
                    // The prompt appears only while neither the update popup nor a progress
                    // popup is showing.
                    if (!AppActivity.updatePopup.isShow() && (loadingDialogPopup == null || !loadingDialogPopup.isShow())) {
                        String made = AppActivity.localVersion;
                        String server = AppActivity.getFirmwareName();
                        int cmp = VersionUtil.compare(versionNum, AppActivity.getNewVersion());
                        AppActivity.updateDialog.setForceUpdate(AppActivity.isFirmwareMatch(deviceName, server) && cmp < 0);
                        AppActivity.updateDialog.setVersions(made, server);
                        AppActivity.updatePopup.show();
                    }
                }
                CommonUtils.formatHex("fisrtset 数据回调", true, packet, packet.length);
                if (testDialog != null) {
                    testDialog.appendText(CommonUtils.formatHex("", true, packet, packet.length));
                }
                // While the demo is open, every packet refreshes it from the shared demo state,
                // which the version thread's queries keep current.
                if (demoDialog.isShow()) {
                    demoDialog.updateState(AppActivity.demoState);
                }

                // Any packet with E_STATUS at index 3 is parsed into the stored values, and the
                // dialogs are refreshed so the rows show them; byte 0 is not checked here.
                if (packet.length > 3 && packet[3] == E_STATUS) {
                    CommonUtils.formatHex("fisrtset 数据回调", true, packet, packet.length);
                    parseStatus(packet);
                    refreshDialogValues();
                }
                if (packet.length > 3 && packet[0] == 0x45 && packet[3] == E_RUN_STATE) {
                    parseRunState(packet);
                }
                // A save reply is taken only while transferring is false, so a repeated reply
                // after the first is ignored. Byte 4 equal to 1 reports success.
                if (!transferring && packet.length > 4 && packet[3] == E_SAVE) {
                    CommonUtils.formatHex(logTag, true, packet, packet.length);
                    transferring = true;
                    saveAttempts = 0;
                    saveDialog.setSaveResult(packet[4] == 1);
                    saved = true;
                    CommonUtils.formatHex(logTag, true, packet, packet.length);
                    CommonUtils.formatHex(logTag, true, packet, packet.length);
                }
                // A hand-set reply cancels the retry loop and every other touchHandler task. The
                // first reply opens the demo and returns; later ones advance the tip, closing the
                // demo once it is on tip 2.
                if (packet.length > 3 && packet[3] == E_HAND_SET) {
                    touchHandler.removeCallbacksAndMessages(null);
                    if (!demoPopup.isShow()) {
                        demoEnabled = true;
                        demoPopup.show();
                        return;
                    }
                    demoEnabled = true;
                    if (demoDialog.getTipNum() == 2) {
                        demoPopup.dismiss();
                    } else {
                        demoDialog.nextTip();
                    }
                }
                // Each chunk reply cancels the previous resend loop. A reply of 8 or more bytes
                // ends the transfer: the progress popup closes, a toast shows and the screen
                // finishes after 800 ms. A shorter one names the next offset.
                if (packet.length > 5 && (packet[3] & 255) == E_CHUNK) {
                    CommonUtils.formatHex("", true, packet, packet.length);
                    sendHandler.removeCallbacksAndMessages(null);
                    if (packet.length >= 8) {
                        if (loadingDialogPopup.isShow()) {
                            loadingDialogPopup.dismiss();
                            Toast.makeText(FirstSetLayout.this, getString(R.string.fwUpdateOk), Toast.LENGTH_LONG).show();
                            blinkHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 800);
                        }
                        return;
                    }
                    // Bytes 4 and 5 form the offset, low byte first, so 0x00 and 0x02 give 512.
                    final int offset = (packet[4] & 255) | (packet[5] & 255) << 8;
                    // The chunk at that offset is resent every 50 ms until the next chunk reply
                    // replaces this loop.
                    sendHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            byte[] data = FirstSetLayout.this.getFirmwareChunk(offset);
                            byte[] bytes1 = sendFirmwarePacket((short) offset, data);
                            // Progress is the offset as a share of the firmware length; offset 512
                            // of 2048 bytes shows 25.
                            loadingDialog.setProgress((int) (((float) offset / AppActivity.firmwareData.length) * 100));
                            debugText.setText("接受應答:" + CommonUtils.formatHex("", true, packet, packet.length) + " \nlen :" + offset + " 發送數據:" + CommonUtils.formatHex("", true, bytes1, bytes1.length) + " \n");
                            sendHandler.postDelayed(this, 50);
                        }
                    }, 50);
                } else if (packet.length > 3 && (packet[3] & 255) == E_UPGRADE) {
                    // A 5-byte reply with 1 in byte 4 acknowledges the upgrade request: polling
                    // stops and DataSendThread starts. A longer reply carries an offset, and the
                    // thread moves to the packet after it. For example, 384 with 128-byte packets
                    // gives index 4, and 400 truncates to 3 plus 1, also 4.
                    if (packet.length == 5 && (packet[4] & 255) == 1) {
                        sendHandler.removeCallbacksAndMessages(null);
                        startDataSendThread();
                    } else if (packet.length > 5) {
                        final int offset = (packet[4] & 255) | ((packet[5] & 255) << 8);
                        if (dataSendThread != null && dataSender != null && dataSender.isLoaded() && dataSender.getPacketSize() > 0) {
                            dataSendThread.index = (offset / dataSender.getPacketSize()) + 1;
                        }
                    }

                }
                // Byte 4 equal to 0 reports success. The loading popup and the 90-second timeout
                // are cleared for every motor-check reply, whether or not one was requested.
                if (packet.length > 4 && (packet[3] & 255) == E_MOTOR_CHECK) {
                    if (mtckPending) {
                        mtckPending = false;
                        Toast.makeText(FirstSetLayout.this, getString(packet[4] == 0 ? R.string.mtck_setsucc : R.string.fail2), Toast.LENGTH_LONG).show();
                    }
                    if (loadingPopup != null) loadingPopup.dismiss();
                    if (workHandler != null) workHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    /**
     * The progress popup is created once and shown again on later calls. The firmware format then
     * picks the transfer path: hex files go through startSending and DataSendThread, and others go
     * through startSendLoop and chunk replies.
     */
    @Override
    public void onProgressShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialogPopup == null) {
                    loadingDialog = new LoadingDialog(FirstSetLayout.this);
                    loadingDialogPopup = new PopupFactory.Builder(FirstSetLayout.this).setDismissOnTouchOutside(false).setDismissOnBackPressed(false).asCustom(loadingDialog).show();
                }
                loadingDialogPopup.show();
                if (AppActivity.isHexFirmware()) {
                    startSending();
                } else {
                    startSendLoop();
                }
            }
        });
    }

    /**
     * Each case stores the picked position in its shared field and shows the matching entry from
     * the list its dialog was built with, so positions must stay in range of that list. A user
     * pick marks the settings unsaved.
     */
    @Override
    public void onSelect(int dialogType, int selectedPosition, boolean isDefault, boolean isUserClick, boolean outOfRange) {
        switch (dialogType) {
            case 0:
                if (isUserClick) saved = false;

                dragValue = selectedPosition;
                dragSetItem.setValue((AppActivity.isNewModel() ? dragOptionsNew : dragOptions).get(selectedPosition), isDefault, outOfRange);
                break;
            case 1:
                if (isUserClick) saved = false;

                lowProtectValue = selectedPosition;
                // A negative position shows "---" rather than indexing the list.
                lowProtectItem.setValue(selectedPosition < 0 ? "---" : lowProtectOptions.get(selectedPosition), isDefault, outOfRange);
                break;
            case 2:
                if (isUserClick) saved = false;

                startupModeValue = selectedPosition;
                startupModeItem.setValue(startupModeOptions.get(selectedPosition), isDefault, outOfRange);
                break;
            case 3:
                if (isUserClick) saved = false;

                becVoltageValue = selectedPosition;
                becVoltageItem.setValue(becVoltageOptions.get(selectedPosition), isDefault, outOfRange);
                break;
            case 4:
                if (isUserClick) saved = false;

                maxDragValue = selectedPosition;
                maxDragItem.setValue((AppActivity.isNewModel() ? maxDragOptionsNew : maxDragOptions).get(selectedPosition), isDefault, outOfRange);
                break;
            case 5:
                if (isUserClick) saved = false;

                maxReverseValue = selectedPosition;
                maxReverseItem.setValue(maxReverseOptions.get(selectedPosition), isDefault, outOfRange);
                break;
            case 6:
                if (isUserClick) saved = false;

                initialBreakValue = selectedPosition;
                initialBreakItem.setValue(initialBreakOptions.get(selectedPosition), isDefault, outOfRange);
                break;
            case 7:
                if (isUserClick) saved = false;

                throttleValue = selectedPosition;
                throttleItem.setValue(throttleOptions.get(selectedPosition), isDefault, outOfRange);
                break;
            case 8:
                if (isUserClick) saved = false;

                enterAngleValue = selectedPosition;
                enterAngleItem.setValue(enterAngleOptions.get(selectedPosition), isDefault, outOfRange);
                break;
            case 9:
                if (isUserClick) saved = false;

                battNumValue = selectedPosition;
                battNumItem.setValue((AppActivity.isNewModel() ? battNumOptionsNew : battNumOptions).get(selectedPosition), isDefault, outOfRange);


                break;

            case 10:
                if (isUserClick) saved = false;

                if (AppActivity.isNewModel()) {
                    // The reverse of refreshDialogValues on the new model: position 0 is stored as
                    // 2 and position 1 as 1.
                    operatingModeValue = (selectedPosition == 0) ? 2 : 1;
                    operatingModeItem.setValue(operatingModeOptionsNew.get(selectedPosition), isDefault, outOfRange);
                } else {
                    operatingModeValue = selectedPosition;
                    operatingModeItem.setValue(operatingModeOptions.get(selectedPosition), isDefault, outOfRange);
                }


                break;

            case 11:
                if (isUserClick) saved = false;

                motorDirectionValue = selectedPosition;
                motorDirectionItem.setValue(motorDirectionOptions.get(selectedPosition), isDefault, outOfRange);
                break;
            case 12:
                if (isUserClick) saved = false;

                maxForwardValue = selectedPosition;
                maxForwardItem.setValue(maxForwardOptions.get(selectedPosition), isDefault, outOfRange);
                break;

            case 13:
                if (isUserClick) saved = false;

                throttleDescValue = selectedPosition;
                throttleDescItem.setValue(throttleDescOptions.get(selectedPosition), isDefault, outOfRange);
                break;

            case 14:
                if (isUserClick) saved = false;

                torsionForceValue = selectedPosition;
                torsionForceItem.setValue(torsionForceOptions.get(selectedPosition), isDefault, outOfRange);
                break;

            case 15:
                if (isUserClick) saved = false;

                trailingAccValue = selectedPosition;
                trailingAccItem.setValue(trailingAccOptions.get(selectedPosition), isDefault, outOfRange);
                break;

            // Unknown ids change no value, but a user pick still marks the settings unsaved.
            default:
                if (isUserClick) saved = false;
                break;
        }
    }

    /**
     * The running upload thread, or null; the start and stop methods and the thread itself set
     * this field.
     */
    public DataSendThread dataSendThread = null;
    public boolean saved = true;

    /**
     * Set by the first save reply to stop the save retry loop, and cleared on each save click.
     */
    public boolean transferring = false;
    /**
     * Counts save sends without a reply. It is reset on success and on failure, but not at the
     * start of a click.
     */
    public int saveAttempts = 0;

    /**
     * Polling for the upgrade acknowledgement stops before the upload thread starts, and a second
     * call while the thread exists starts no new one.
     */
    private void startDataSendThread() {
        sendHandler.removeCallbacks(pollRunnable);
        if (dataSendThread == null) {
            dataSendThread = new DataSendThread();
            dataSendThread.start();
        }
    }

    /**
     * The flag ends the loop and the interrupt wakes the thread from its sleep; the field is
     * cleared right away, so a new thread can start before the old one has exited.
     */
    private void stopDataSendThread() {
        sendHandler.removeCallbacks(pollRunnable);
        if (dataSendThread != null) {
            dataSendThread.running = false;
            dataSendThread.interrupt();
            dataSendThread = null;
        }
    }

    /**
     * Every 70 ms the thread sends the packet at index and updates progress on the UI thread.
     * index changes only when an upgrade reply sets it, so the same packet is resent until the
     * device reports its offset.
     */
    public class DataSendThread extends Thread {
        public boolean running = true;
        public int index = 0;

        @Override
        public void run() {
            super.run();
            while (running) {
                try {
                    Thread.sleep(70);
                    // Until the firmware file is loaded, each pass only sleeps.
                    if (dataSender == null || !dataSender.isLoaded()) continue;/**未初始化*/
                    if (index < dataSender.packets.size()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Progress is index as a share of the packet count; index 5 of 20
                                // packets shows 25.
                                loadingDialog.setProgress((int) (((float) index / dataSender.packets.size()) * 100));
                            }
                        });
                        byte[] bytes = dataSender.packets.get(index);
                        // The write offset is index times the packet size. For example, index
                        // 3 with 128-byte packets writes at 384.
                        writeFirmware(index * dataSender.getPacketSize(), bytes);
                    } else {
                        // Once index passes the last packet, the upgrade command is sent with
                        // false, progress is set to 100, and the popup and screen close.
                        running = false;
                        sendUpgradeCommand(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.setProgress(100);
                                loadingDialogPopup.dismiss();
                                FirstSetLayout.this.finish();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // An interrupt only skips to the loop test, so the thread ends only when
                    // running has been set false.
                    continue;
                }
            }
            dataSendThread = null;
        }
    }

    /**
     * The loaded firmware file, kept after the first successful load so later upload starts skip
     * reloading it.
     */
    public AppActivity.FirmwareFile dataSender = null;

    /**
     * The file is loaded off the UI thread on first use, and polling starts only if it loaded. A
     * failed load leaves dataSender null, so the next call tries again. Any upload thread is
     * stopped first.
     */
    private void startSending() {
        stopDataSendThread();
        if (dataSender == null) {
            sendHandler.removeCallbacks(pollRunnable);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dataSender = new AppActivity.FirmwareFile(FirstSetLayout.this, AppActivity.getFirmwareName(), firmwareStart, firmwareEnd);
                    if (dataSender.isLoaded()) {
                        sendHandler.post(pollRunnable);
                    } else {
                        dataSender = null;
                    }
                }
            }).start();
        } else {
            sendHandler.post(pollRunnable);
        }
    }

    /**
     * Sends the upgrade command every 500 ms. It is stopped by startDataSendThread, by
     * stopDataSendThread, or by the upgrade acknowledgement clearing sendHandler.
     */
    public final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            sendUpgradeCommand(true);
            sendHandler.postDelayed(this, 500);
        }
    };

    /**
     * If no firmware bytes are held, they are loaded first, and nothing is sent when the load
     * fails. Otherwise the upgrade request goes out every 50 ms until the first chunk reply clears
     * sendHandler and takes over.
     */
    private void startSendLoop() {
        final String fw = AppActivity.getFirmwareName();
        if (AppActivity.firmwareData == null) {
            if (loadFirmware(fw)) {
                sendHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendUpgradeRequest(fw);
                        sendHandler.postDelayed(this, 50);
                    }
                }, 50);
            }
            return;
        }
        sendHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendUpgradeRequest(fw);
                sendHandler.postDelayed(this, 50);
            }
        }, 50);
    }

    public VersionCheckThread versionThread = null;

    /**
     * Clears the running flag and interrupts the thread, which makes its sleep throw and breaks
     * the loop, then drops the reference.
     */
    private void stopVersionCheck() {
        if (versionThread != null) {
            versionThread.running = false;
            versionThread.interrupt();
            versionThread = null;
        }
    }

    /**
     * Every 120 ms this thread polls demo state while demoPopup.isShow() is true. On its first pass
     * only, it checks whether the device should be prompted to update.
     */
    public class VersionCheckThread extends Thread {
        /**
         * Loop flag, cleared by stopVersionCheck.
         */
        public boolean running = true;
        public int intervalMs = 120;
        /**
         * Limits the update check to the first pass after the thread starts.
         */
        public boolean firstRun = true;

        /**
         * The demo query is sent from this worker thread, and any popup work is posted back to the
         * UI thread.
         */
        @Override
        public void run() {
            super.run();
            while (running) {
                try {
                    // Any exception during the sleep, including the interrupt from
                    // stopVersionCheck, ends the thread.
                    Thread.sleep(intervalMs);
                } catch (Exception e) {
                    break;
                }

                if (demoPopup != null && demoPopup.isShow()) {
                    sendDemoQuery();
                }
                if (firstRun) {
                    firstRun = false;
                    String fw = AppActivity.getFirmwareName();
                    // The prompt is offered only when a firmware name is known and both version
                    // bytes read 255.
                    if (!TextUtils.isEmpty(fw) && (mainVersion & 255) == 255 && (subVersion & 255) == 255) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppActivity.buildUpdatePopup(FirstSetLayout.this);
                                // The force-update rule is repeated in the version click handler
                                // and in onDataReceived. All three copies must stay in step.
                                if (!AppActivity.updatePopup.isShow()) {
                                    String made = localVersion;
                                    String server = AppActivity.getFirmwareName();
                                    int cmp = VersionUtil.compare(versionNum, AppActivity.getNewVersion());
                                    AppActivity.updateDialog.setForceUpdate(AppActivity.isFirmwareMatch(deviceName, server) && cmp < 0);
                                    AppActivity.updateDialog.setVersions(made, server);
                                    AppActivity.updatePopup.show();
                                }
                            }
                        });
                    }

                }
            }
        }
    }

}
