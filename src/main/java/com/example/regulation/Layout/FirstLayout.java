/*
 * Runs the main dashboard screen for a Bluetooth controller. It wires buttons to popups, polls the
 * device from a background PollThread and redraws throttle, speed, voltage and temperature on the
 * UI thread. Replies arrive in onDataReceived, which branches on isFocDevice: FOC packets carry a
 * status byte whose bits choose error tips and a calibration prompt, and other packets drive
 * status parsing, the update prompt and firmware upgrade progress. onProgressShow chooses the
 * upgrade path: either FirmwareFile packets written by SendThread, or a boot-request loop on
 * pollHandler. onDestroy clears all the handlers, and onResume restarts polling and resets the
 * cached values that gate redraws and the update prompt.
 */
package com.example.regulation.Layout;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.bumptech.glide.Glide;
import com.example.regulation.AppActivity;
import com.example.regulation.Dialog.BleDialog;
import com.example.regulation.Dialog.CalibrationDialog;
import com.example.regulation.Dialog.FunSetDialog;
import com.example.regulation.Dialog.LoadingDialog;
import com.example.regulation.Dialog.RetrunDialog;
import com.example.regulation.Dialog.TestDialog;
import com.example.regulation.View.SliderView;
import com.example.regulation.View.lxImg;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.snail.regulation.R;

import java.util.Locale;

import unnamed.BleDevice;
import unnamed.CommonUtils;
import unnamed.PopupFactory;

public class FirstLayout extends AppActivity implements AppActivity.BleCallback , FunSetDialog.SelectListener {
    private PercentRelativeLayout setBtn,temperatureItemBg2;
    private LinearLayout erpmBtn;
    private lxImg returnBtn, bleBtn;
    private SliderView sliderView;
    private TextView ratioTx, erpmTx, erpmTx2, voltageTx, temperatureTx1, temperatureTx2, ErpmValue,erroTip;
    private Button checkVoltageBtn;
    private ImageView setImg, relativeLayoutBg,voltageBgImg,voltageBgImg1,voltageBgImg2,erroIcon
            ,erpmSetBtn,firstLayoutBg;
    private TextView setTip, firstDebug, warnTip, DeviceTip, DeviceTx,ConnectwarnTx;
    private BasePopupView blePopup, testPopup, returnPopup,erpmPopup,calibrationPopup;
    private LoadingDialog loadingDialog;
    private BasePopupView loadingDialogPopup;
    private CalibrationDialog calibrationDialog;
    private LoadingPopupView loadingPopup;
    /**
     * Time of the previous FOC packet in milliseconds, or zero before the first one.
     * onDataReceived compares it with the current time to decide whether to slow the poll
     * interval.
     */
    private long lastDataTime;
    /**
     * Holds only the 90-second calibration timeout. The motor-detection success reply removes it.
     */
    Handler timeoutHandler = new Handler();
    private Toast toast = null;
    private FunSetDialog erpmDialog; //转速系数设置
    private BleDialog bleDialog;
    private TestDialog testDialog;
    private RetrunDialog returnDialog;
    private Handler blinkHandler = new Handler();//蓝牙点击闪烁
    private static final boolean DEBUG = false;
    int deviceState = 0x00;//控制器状态
    /**
     * Static, so every instance of this screen shares it. It counts settings requests in the retry
     * loop started by the settings button, and a value of 3 ends that loop with an error toast.
     */
    private static int pageState = 0;
    /**
     * This and the next two fields use -1 for "not yet seen", so the first run-state packet always
     * differs from them and forces a colour update and a status refresh.
     */
    private int lastMotorOverTemp = -1;
    private int lastSensorConnected = -1;
    private int lastSensorLevel = -1;
    private Handler uiHandler = new Handler();
    /**
     * The last currentRating that triggered refreshStatus in the FOC branch. -1 forces the next
     * packet to refresh.
     */
    private int lastRating = -1;
    /**
     * Shared by the five-second long-press timer and the settings retry loop.
     * removeCallbacksAndMessages(null) in either place cancels both: releasing the Bluetooth
     * button also stops a pending settings retry, and entering settings also cancels a pending
     * long press.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isCalibrating = false; // 标定状态
    /**
     * Base key for the stored ratio index. It is always passed through getPrefKey before a read or
     * write.
     */
    private static final String ERPM_KEY = "ERPM";
    /**
     * Must run after setContentView, because every lookup here reads the inflated layout. It also
     * builds the ratio dialog and sets erpmRatio from the saved or default index.
     */
    private void initView() {
        setBtn = findViewById(R.id.FirstLayout_SetBtn);
        checkVoltageBtn = findViewById(R.id.checkVoltageBtn);
        temperatureItemBg2 = findViewById(R.id.TemperatureItemBg2);
        returnBtn = findViewById(R.id.FirstLayout_ReturnBtn);
        bleBtn = findViewById(R.id.FirstLayout_BleBtn);
        setImg = findViewById(R.id.FirstLayout_SetImg);
        sliderView = findViewById(R.id.sliderView);
        ratioTx = findViewById(R.id.RatioTx);
        erpmTx = findViewById(R.id.Erpmtx);
        erpmTx2 = findViewById(R.id.Erpmtx2);
        voltageTx = findViewById(R.id.VoltageTx);
        temperatureTx1 = findViewById(R.id.TemperatureTx1);
        temperatureTx2 = findViewById(R.id.TemperatureTx2);
        setTip = findViewById(R.id.SetTip);
        firstDebug = findViewById(R.id.FirstDebug);
        warnTip = findViewById(R.id.WarnTip);
        DeviceTip = findViewById(R.id.DeviceTip);
        DeviceTx = findViewById(R.id.DeviceTx);
        erroTip = findViewById(R.id.Firstlayout_ErroTip);
        erroIcon = findViewById(R.id.Firstlayout_ErroIcon);
        ConnectwarnTx = findViewById(R.id.ConnectwarnTx);
        firstLayoutBg = findViewById(R.id.FirstLayoutBg);
        relativeLayoutBg = findViewById(R.id.RelativeLayoutBg);
        Glide.with(this).load(R.mipmap.info_dial_graduation_bg1).into(relativeLayoutBg);
        Glide.with(this).load(R.mipmap.main_bgimg).into(firstLayoutBg);
        erpmSetBtn = findViewById(R.id.ErpmSetBtn);
        Glide.with(this).load(R.mipmap.info_seticon_nor).into(erpmSetBtn);
        voltageBgImg = findViewById(R.id.VoltageBgImg);
        Glide.with(this).load(R.mipmap.info_itembgimg).into(voltageBgImg);
        voltageBgImg1 = findViewById(R.id.VoltageBgImg1);
        Glide.with(this).load(R.mipmap.info_itembgimg).into(voltageBgImg1);
        voltageBgImg2 = findViewById(R.id.VoltageBgImg2);
        Glide.with(this).load(R.mipmap.info_itembgimg).into(voltageBgImg2);
        Glide.with(this).load(R.mipmap.info_seticon_nor).into(setImg);
        Glide.with(this).load(R.mipmap.info_tiperricon).into(erroIcon);
        ErpmValue = findViewById(R.id.ErpmValue);
        erpmBtn = findViewById(R.id.ERPMbtn);
        returnBtn.setImageResources(false, R.mipmap.info_return_nor, R.mipmap.info_return_sel);//设置返回按钮文字图片
        bleBtn.setImageResources(false, R.mipmap.info_blebtn_nor, R.mipmap.info_blebtn_sel);//设置连接状态按钮文字图片

        // 创建转速系数选择对话框
        erpmDialog = new FunSetDialog(FirstLayout.this, erpmOptions, getString(R.string.ErpmInput));
        erpmDialog.setTextSize(14);
        // Default index choice: device type 1 gets index 1; any other type gets 3 on an FOC device
        // and 1 otherwise. For example, an FOC device whose type is not 1, with nothing stored,
        // starts on index 3.
        int familyDefault = AppActivity.isFocDevice ? 3 : 1;
        int typeDefault = getDeviceType(deviceName) == 1 ? 1: familyDefault;
        // A stored index replaces the default. It must lie inside erpmOptions, or the get on the
        // ratio line below throws.
        int defIndex = CommonUtils.getInt(this, getPrefKey(ERPM_KEY), typeDefault);
        erpmDialog.selectPosition(defIndex);
        erpmPopup = new PopupFactory.Builder(this).setDismissOnTouchOutside(true).asCustom(erpmDialog);
        // Request code 20 must match the check in onSelect.
        erpmDialog.setSelectListener(20, this);

        // The option text is parsed as a whole number, so an option that isn't numeric throws
        // NumberFormatException here. An option "14" shows as "14p".
        erpmRatio = Integer.parseInt(erpmOptions.get(defIndex));//转速系数显示
        ErpmValue.setText((int) erpmRatio + "p");
    }

    /**
     * Set when the forced update prompt is shown, so it doesn't reopen on every status packet.
     * onResume, onDisconnected and the one-shot branch for long status packets clear it.
     */
    boolean updatePrompted = false;

    @SuppressLint("ClickableViewAccessibility")
    private void OnClick() {
        checkVoltageBtn.setOnClickListener(new View.OnClickListener() {//检查电压
            @Override
            public void onClick(View view) {
                checkVoltage();
            }
        });

        erpmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                erpmPopup.show();
            }

        });

        // Returning false leaves the event unconsumed, so the click listener below still runs on a
        // short tap. A press held for five seconds opens the test dialog instead.
        bleBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // 长按5秒打开测试对话框
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first long press shows the test dialog. Once testDialog
                                // exists, the delayed runnable does nothing.
                                if (testDialog == null) {
                                    testDialog = new TestDialog(FirstLayout.this);
                                    testPopup = new PopupFactory.Builder(FirstLayout.this)
                                            .setDismissOnTouchOutside(false)
                                            .asCustom(testDialog);
                                    testPopup.show();
                                }
                            }
                        }, 5000);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Clears every mainHandler callback, not just the long-press timer.
                        mainHandler.removeCallbacksAndMessages(null);
                        break;
                    }
                }
                return false;
            }
        });
        bleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Built once. It shares scannedDevices with the scanning code, so onDeviceFound
                // only has to ask it to refresh.
                if (bleDialog == null) {//蓝牙连接
                    bleDialog = new BleDialog(FirstLayout.this, scannedDevices);
                    blePopup = new PopupFactory.Builder(FirstLayout.this)
                            .setDismissOnTouchOutside(false)
                            .asCustom(bleDialog);
                    bleDialog.setOnItemListener(new BleDialog.OnItemListener() {
                        @Override
                        public void onRefresh() {
                            startScan();
                        }

                        @Override
                        public void onItemSelected(int position, BleDevice bluetoothDevice) {
                            // isFocDevice is set before connect, so the first packets after
                            // connecting are already parsed by the right branch of onDataReceived
                            // and PollThread.
                            isFocDevice = bluetoothDevice.isFoc();
                            connect(bluetoothDevice.getDevice());
                        }

                    });
                }
                // Re-marks the connected address each time the list opens, because onResume and
                // onDisconnected may have cleared it.
                if (connectedDevice != null) {
                    bleDialog.setConnected(connectedDevice.getAddress());
                }

                blePopup.show();
            }
        });
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation is built once. It appears only while connected, and its commit
                // button disconnects before finishing. With no connection the screen finishes at
                // once.
                if (returnDialog == null) {
                    returnDialog = new RetrunDialog(FirstLayout.this);
                    returnPopup = new PopupFactory.Builder(FirstLayout.this)
                            .setDismissOnTouchOutside(false)
                            .asCustom(returnDialog);
                    returnDialog.SetCommitClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            disconnect();
                            FirstLayout.this.finish();
                        }
                    });
                }
                if (connectedDevice != null) {
                    returnPopup.show();
                } else {
                    FirstLayout.this.finish();
                }
            }
        });

        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On FOC devices, isCalibrating is set first so PollThread stops calling
                // pollFocStatus before enterFocSettings runs 200 ms later. The device-info reply
                // in onDataReceived clears the flag.
                if (isFocDevice) {
                    isCalibrating = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enterFocSettings();
                        }
                    }, 200);
                } else {
                    // erpmState 0 marks "waiting for settings". Trace: run 1 raises pageState to 1
                    // and sends a request, run 2 raises it to 2, run 3 to 3, and run 4 sees 3,
                    // resets both values and shows enSetActError. A long status packet sets
                    // erpmState to 1 first, after which a run neither sends nor reposts, ending
                    // the loop.
                    erpmState = 0;
                    pageState = 0;
                    // 最多请求三次，失败后提示
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pageState == 3) {
                                pageState = 0;
                                erpmState = -1;
                                mainHandler.removeCallbacksAndMessages(null);
                                Toast.makeText(FirstLayout.this, getString(R.string.enSetActError), Toast.LENGTH_LONG).show();
                            } else {
                                if (erpmState != 1) {
                                    pageState++;
                                    requestSettings();
                                    mainHandler.postDelayed(this, 200);
                                }
                            }
                        }
                    });

                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_layout);
        initWindow();
        initView();
        OnClick();
    }

    @Override
    public void onDestroy() {
        stopPollThread();
        stopSendThread();
        timeoutHandler.removeCallbacksAndMessages(null);
        blinkHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        setBleCallback(this);
        updatePrompted = false;
        erpmState = -1;
        lastRating = -1;
        startPollThread();
        if (bleDialog != null && connectedDevice == null) {
            bleDialog.clearConnected();
        }
        if (connectedDevice == null) {
            startBlink();
        }
        refreshStatus();
    }

    /**
     * Pending blinks are cleared first so repeated calls don't stack loops. The button toggles
     * every 800 ms until onConnected removes the callbacks.
     */
    private void startBlink() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Device labels are hidden while the button blinks, so a disconnected screen shows
                // no model text.
                DeviceTip.setVisibility(View.GONE);
                DeviceTx.setVisibility(View.GONE);
            }
        });
        blinkHandler.removeCallbacksAndMessages(null);
        blinkHandler.post(new Runnable() {
            @Override
            public void run() {
                bleBtn.setSel(!bleBtn.getSel());
                blinkHandler.postDelayed(this, 800);
            }
        });
    }

    private Handler pollHandler = new Handler();
    private PollThread pollThread = null;

    /**
     * stopPollThread runs first and leaves pollThread null, so a fresh thread always starts. The
     * old thread gets running cleared and an interrupt.
     */
    private void startPollThread() {
        stopPollThread();
        if (pollThread == null) {
            pollThread = new PollThread();
            pollThread.start();
        }
    }

    private void stopPollThread() {
        if (pollThread != null) {
            pollThread.running = false;
            // The interrupt wakes the thread's sleep. Its catch breaks the loop even before the
            // running check.
            pollThread.interrupt();
            pollThread = null;
        }
    }

    private SendThread sendThread = null;
    /**
     * Calls sendUpgradeCommand(true) every 500 ms until startSendThread, stopSendThread or a
     * cleared pollHandler removes it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (pollHandler) {
                sendUpgradeCommand(true);
                pollHandler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Called when the device acknowledges the upgrade request. It stops the 500 ms refresh and
     * starts at most one SendThread.
     */
    private void startSendThread() {
        pollHandler.removeCallbacks(refreshRunnable);
        if (sendThread == null) {
            sendThread = new SendThread();
            sendThread.start();
        }
    }

    private void stopSendThread() {
        pollHandler.removeCallbacks(refreshRunnable);
        if (sendThread != null) {
            sendThread.running = false;
            sendThread.interrupt();
            sendThread = null;
        }
    }

    /**
     * Created on a loader thread by startUpload and read by SendThread and by the acknowledgement
     * handling on the UI thread. Null means not loaded yet.
     */
    private AppActivity.FirmwareFile uploadTask = null;

    /**
     * The FirmwareFile is built off the UI thread. If it fails to load, the field stays null so the
     * next call tries again. If it already exists, only the boot-mode refresh is restarted.
     */
    private void startUpload() {
        stopSendThread();
        if (uploadTask == null) {
            pollHandler.removeCallbacks(refreshRunnable);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file name and the firmwareStart and firmwareEnd bounds come from the
                    // base activity at the moment the loader runs.
                    uploadTask = new AppActivity.FirmwareFile(FirstLayout.this, getFirmwareName(), firmwareStart, firmwareEnd);
                    if (uploadTask.isLoaded()) {
                        pollHandler.post(refreshRunnable);
                    } else
                        uploadTask = null;
                }
            }).start();
        } else
            pollHandler.post(refreshRunnable);
    }

    /**
     * Sends the boot request for the current firmware every 50 ms until something clears
     * pollHandler. An E_CHUNK reply does this in onDataReceived. If firmwareData is missing and
     * loadFirmware fails, nothing is posted and no request goes out.
     */
    private void startConnectLoop() {
        String firmwareName = getFirmwareName();
        if (firmwareData == null) {
            if (loadFirmware(firmwareName)) {
                pollHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendUpgradeRequest(firmwareName);
                        pollHandler.postDelayed(this, 50);
                    }
                }, 50);
            }
        } else {
            pollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendUpgradeRequest(firmwareName);
                    pollHandler.postDelayed(this, 50);
                }
            }, 50);
        }
    }

    /**
     * Polls the device and redraws the dashboard once per interval. shownRpm and shownErpm hold
     * the last values written, so small changes don't rewrite the text: with shownRpm 1000, a
     * reading of 1080 is skipped and 1101 is shown.
     */
    private class PollThread extends Thread {
        boolean running = true;
        long shownRpm = 0, shownErpm = 0;
        /**
         * Starts at 120 ms. onDataReceived raises it to 150 when FOC packets arrive more than 150
         * ms apart, and nothing here lowers it again.
         */
        int interval = 120;

        @Override
        public void run() {
            super.run();
            startPolling();
            while (running) {
                try {
                    Thread.sleep(interval);
                } catch (Exception e) {
                    break;
                }
                // FOC devices aren't polled while calibrating. Other devices aren't polled once
                // erpmState is 1, when the settings screen has taken over.
                if (isFocDevice)
                {
                    if (!isCalibrating) pollFocStatus();
                }
                else if (erpmState != 1) pollStatus();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sliderView.setLevel(runState == 2, Math.abs(throttle));
                        // Shows the magnitude, capped at "100": a throttle of -35 shows "35" and
                        // 130 shows "100".
                        ratioTx.setText(Math.abs(throttle)>100?"100":"" + Math.abs(throttle));
                        voltageTx.setText(getVoltageText());
                        temperatureTx2.setText(getMotorTempText());
                        temperatureTx1.setText(getMosTempText());

                        // The settings button works only when runState is 0 or 3. Otherwise it is
                        // disabled and its label dimmed.
                        if (runState == 0 || runState == 3) {
                            setBtn.setClickable(true);
                            setTip.setTextColor(Color.WHITE);
                        } else {
                            setBtn.setClickable(false);
                            setTip.setTextColor(0xFFA5A0A0);
                        }
                        if (Math.abs(motorRpm - shownRpm) > 100) {
                            shownRpm = motorRpm;
                            erpmTx2.setText("" + Math.abs(motorRpm));
                        }
                        // A zero reading forces both readouts to "0". Otherwise a last drop
                        // smaller than the thresholds would leave a stale number.
                        if (motorRpm == 0) {
                            erpmTx.setText("0");
                            erpmTx2.setText("0");
                        }
                        if (Math.abs(erpm - shownErpm) > 20) {
                            shownErpm = erpm;
                            erpmTx.setText("" + Math.abs(erpm));
                        }
                    }
                });
            }
        }
    }

    /**
     * Every 70 ms, writes the packet at index. The thread never advances index itself:
     * onDataReceived sets it from the device's acknowledged offset, so a packet repeats until the
     * device confirms it.
     */
    private class SendThread extends Thread {
        boolean running = true;
        int index = 0;

        @Override
        public void run() {
            super.run();
            while (running) {
                try {
                    Thread.sleep(70);
                    if (uploadTask != null && uploadTask.isLoaded()) {
                        if (index < uploadTask.packets.size()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is the share of packets already sent. Index 50 of
                                    // 200 packets shows 25.
                                    loadingDialog.setProgress((int) ((float) index / uploadTask.packets.size() * 100));
                                }
                            });
                            byte[] data = uploadTask.packets.get(index);
                            // The write offset is the packet size times index, also for a shorter
                            // last packet. For example, 128-byte packets at index 3 are written at
                            // offset 384.
                            writeFirmware(uploadTask.getPacketSize() * index, data);
                        } else {
                            // After the last packet, sends the closing upgrade command, shows 100,
                            // dismisses the progress popup and finishes the screen.
                            running = false;
                            sendUpgradeCommand(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.setProgress(100);
                                    loadingDialogPopup.dismiss();
                                    finish();
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
            sendThread = null;
        }
    }

    /**
     * -1 means idle, 0 means waiting for a settings reply after the settings button, and 1 means
     * the settings screen was opened. At 1, PollThread stops calling pollStatus and long status
     * packets stop being parsed.
     */
    private int erpmState = -1;

    @Override
    public void onDataReceived(byte[] data) {

        // The raw hex dump is written only while the debug view is visible.
        if (firstDebug.getVisibility() == View.VISIBLE) {
            firstDebug.setText(CommonUtils.formatHex(null, true, data, data.length));
        }
        if (isFocDevice) {
            // Measures the gap between FOC packets. For packets at 0 ms and 180 ms the gap is 180,
            // so the poll interval becomes 150.
            if (lastDataTime == 0)
                lastDataTime = System.currentTimeMillis();
            if (System.currentTimeMillis() - lastDataTime > 150)
                pollThread.interval = 150;
            lastDataTime = System.currentTimeMillis();
            if (data[2] == FOC_GET_VALUES) {
                parseFocData(data);
                dataReceived = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (testDialog != null) {
                            testDialog.setText(CommonUtils.formatHex("", true, data, data.length));
                        }
                        // Built on the first status packet. Its button sets isCalibrating, shows a
                        // loading popup, starts motor detection and arms a 90-second timeout that
                        // clears the flag and reports fail2 if no success reply cancels it first.
                        if (calibrationDialog == null) {
                            calibrationDialog = new CalibrationDialog(FirstLayout.this);
                            calibrationPopup = new PopupFactory.Builder(FirstLayout.this)
                                    .setDismissOnTouchOutside(false)
                                    .asCustom(calibrationDialog);
                            calibrationDialog.SetClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    isCalibrating = true;
                                    calibrationDialog.dismiss();
                                    if (loadingPopup == null) {
                                        loadingPopup = new PopupFactory.Builder(FirstLayout.this)
                                                .setDismissOnBackPressed(false)
                                                .asLoading(getString(R.string.loading));
                                    }
                                    loadingPopup.show();
                                    timeoutHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isCalibrating = false;
                                            Toast.makeText(FirstLayout.this, getString(R.string.fail2), Toast.LENGTH_LONG).show();
                                            loadingPopup.dismiss();
                                        }
                                    }, 90000);
                                    startMotorCheck();
                                }
                            });
                        }

                        // Kept so the device-info reply can pass it to FirstSetLayout2.
                        deviceState = data[55] & 0xFF;
                        boolean state0 = (data[55] & 0x01) == 0x01;
                        boolean state1 = (data[55] & 0x02) == 0x02;
                        boolean state2 = (data[55] & 0x04) == 0x04;
                        boolean state3 = (data[55] & 0x08) == 0x08;
                        boolean state4 = (data[55] & 0x10) == 0x10;
                        boolean state5 = (data[55] & 0x20) == 0x20;
                        boolean state6 = (data[55] & 0x40) == 0x40;
                        // Either of the two lowest bits asks for calibration. The popup isn't
                        // shown again while it is already up.
                        if ((state0 || state1) && !calibrationPopup.isShow())
                            calibrationPopup.show();
                        // Only the first set bit, in the order 2, 3, 4, 5, 6, picks the tip. A
                        // byte with bits 3 and 5 set shows lowtip only, but the colours below
                        // still turn both voltage and motor temperature red.
                        if (state2) {
                            ConnectwarnTx.setVisibility(View.VISIBLE);
                            showErrorTip(getString(R.string.EnCdeErTip));
                        } else if (state3) {
                            showErrorTip(getString(R.string.lowtip));
                            ConnectwarnTx.setVisibility(View.GONE);
                        }
                        else if (state4) {
                            showErrorTip(getString(R.string.MosToptTip));
                            ConnectwarnTx.setVisibility(View.GONE);
                        }
                        else if (state5) {
                            showErrorTip(getString(R.string.MtrToptTip));
                            ConnectwarnTx.setVisibility(View.GONE);
                        }
                        else if(state6){
                            hideErrorTip();
                            warnTip.setVisibility(View.VISIBLE);
                            ConnectwarnTx.setVisibility(View.GONE);

                        }
                        else {
                            hideErrorTip();
                            warnTip.setVisibility(View.GONE);
                            ConnectwarnTx.setVisibility(View.GONE);
                        }

                        voltageTx.setTextColor(state3 ? Color.RED : 0xFF03A9F4);
                        temperatureTx2.setTextColor(state5 ? Color.RED : 0xFF03A9F4);
                        temperatureTx1.setTextColor(state4 ? Color.RED : 0xFF03A9F4);
                    }
                });
            }

            // Advanced settings open only when no loading popup is showing, so a reply that
            // arrives during calibration doesn't open them.
            if (data[3] == FOC_GET_MCONF) {//进入高级参数
                parseAdvancedData(data);
                if (loadingPopup == null || !loadingPopup.isShow())
                    openAdvancedSettings();
            }

            // An 8-byte motor-detection reply whose fifth byte is positive ends calibration: it
            // clears the flag, closes the loading popup and cancels the 90-second timeout.
            if (data[2] == FOC_DETECT_MOTOR && data.length == 8) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data[4] > 0) {
                            isCalibrating = false;
                            loadingPopup.dismiss();
                            timeoutHandler.removeCallbacksAndMessages(null);
                            Toast.makeText(FirstLayout.this, getString(R.string.mtck_setsucc), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }


            // The device-info reply stops polling, clears the calibrating flag and opens
            // FirstSetLayout2 with deviceState under DEV_STATE_KEY. Polling resumes in
            // onResume.
            if (data[3] == FOC_GET_APPCONF && (data[2] & 0xFF) == 0xEE && data[1] == 1)
            {
                stopPollThread();

                parseDeviceInfo(data);
                isCalibrating = false;
                warnTip.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putInt(FirstSetLayout2.DEV_STATE_KEY, deviceState);
                CommonUtils.startActivity(this, FirstSetLayout2.class, bundle);

            }
            // refreshStatus runs only when the rating changes. onResume and onDisconnected
            // reset lastRating to -1 so the next packet forces a refresh.
            if (lastRating != currentRating) {
                lastRating = currentRating;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshStatus();
                    }
                });
            }
        } else {
            // All handling of packets from non-FOC devices is posted to the UI thread, because it
            // touches views and popups.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // E_STATUS is read from byte 3. Packets of up to 21 bytes are always parsed;
                    // longer ones depend on erpmState and updatePrompted.
                    if (data.length > 3 && (data[3] & 0xFF) == E_STATUS) {
                        CommonUtils.formatHex("电调状态", true, data, data.length);

                        if (data.length <= 21) {
                            parseStatus(data);
                        } else {
                            // Once settings have been entered, long status packets are no longer
                            // parsed. updatePrompted lets exactly one more through and then clears
                            // itself; before that it stays, so a closed update prompt stays shut.
                            if (updatePrompted || erpmState != 1) {
                                if (updatePrompted && erpmState == 1) {
                                    updatePrompted = false;
                                }
                                parseStatus(data);
                            }
                            // A long status packet while waiting (erpmState 0) means the settings
                            // reply has arrived. It stops the retry loop and polling, resets the
                            // counter and opens FirstSetLayout; onResume restarts polling
                            // afterwards.
                            if (erpmState == 0) {
                                erpmState = 1;
                                mainHandler.removeCallbacksAndMessages(null);
                                stopPollThread();
                                pageState = 0;
                                warnTip.setVisibility(View.GONE);
                                CommonUtils.startActivity(FirstLayout.this, FirstSetLayout.class, null);
                            }
                        }
                        // Runs after every status packet, whether or not the packet was parsed.
                        refreshStatus();

                    }
                    // The update prompt appears only for an address in supportedDevices whose
                    // version compares lower than the latest. Setting updatePrompted keeps the
                    // prompt from reopening until a resume or disconnect clears it.
                    if ((data.length > 3 && data[0] == 0x45 && data[1] == 0x05 && data[2] == E_ID && data[3] == E_STATUS)
                            || (data.length > 4 && data[0] == 0x45 && data[3] == E_STATUS && (data[4] & 0xFF) == 0xFF)) {
                        // The popup is built before isShow is checked, so that check never runs on
                        // an unbuilt popup.
                        AppActivity.buildUpdatePopup(FirstLayout.this);
                        if (!AppActivity.updatePopup.isShow() && !updatePrompted) {
                            if (containsDevice(supportedDevices, getDeviceAddress()) && VersionUtil.compare(versionNum, getNewVersion()) < 0) {
                                updatePrompted = true;
                            }
                            if (updatePrompted) {
                                updateDialog.setForceUpdate(true);
                                updateDialog.setVersions(localVersion, getFirmwareName());
                                AppActivity.updatePopup.show();
                            }
                        }
                    }
                    // Any pending pollHandler work, including the boot-request loop and the
                    // previous chunk loop, is removed first, so only one resend loop runs. A
                    // packet shorter than 8 bytes asks for the chunk at a little-endian offset; 8
                    // bytes or more means the transfer is complete.
                    if (data.length > 5 && (data[3] & 0xFF) == E_CHUNK) {//Boot
                        pollHandler.removeCallbacksAndMessages(null);
                        if (data.length < 8) {
                            // Little-endian: byte 4 is the low byte. Bytes 0x00 and 0x02 give
                            // offset 512.
                            int progress = (data[4] & 0xFF) + ((data[5] & 0xFF) << 8);
                            pollHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The same chunk is resent every 50 ms until the next E_CHUNK
                                    // reply replaces this loop.
                                    sendFirmwarePacket((short) progress, getFirmwareChunk(progress));
                                    loadingDialog.setProgress((int) ((float) progress / firmwareData.length * 100));
                                    pollHandler.postDelayed(this, 50);
                                }
                            }, 50);
                        } else {
                            if (loadingDialogPopup.isShow()) {
                                loadingDialogPopup.dismiss();
                                Toast.makeText(FirstLayout.this, getString(R.string.fwUpdateOk), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (data.length > 3 && (data[3] & 0xFF) == E_UPGRADE) {
                        // A 5-byte reply with value 1 means the device accepted the upgrade. The
                        // refresh loop stops and SendThread starts writing packets.
                        if (data.length == 5 && (data[4] & 0xFF) == 1) {
                            pollHandler.removeCallbacksAndMessages(null);
                            startSendThread();
                        } else if (data.length > 5) {
                            // The acknowledged byte offset is little-endian. With 128-byte
                            // packets, an offset of 384 gives index 384 / 128 + 1 = 4, the packet
                            // after the one written at 384.
                            int index = ((data[5] & 0xFF) << 8) | (data[4] & 0xFF);
                            if (sendThread != null && uploadTask != null && uploadTask.isLoaded()) {
                                // A zero packet size would make the division below throw, so such
                                // a reply is ignored.
                                if (uploadTask.getPacketSize() <= 0) {
                                    return;
                                }
                                sendThread.index = index / uploadTask.getPacketSize() + 1;
                            }
                        }
                        // This return leaves only the posted UI runnable, not onDataReceived.
                        return;
                    }

                }
            });
            // Checked on the calling thread, outside the posted runnable. parseRunState runs
            // before the UI post, so motorOverTemp, sensorConnected and sensorLevel are already
            // updated when the runnable reads them.
            if (data.length > 4 && data[0] == 0x45 && data[3] == E_RUN_STATE) {
                parseRunState(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if ((data[4] & 0x40) == 0x40) {
                            warnTip.setVisibility(View.VISIBLE);
                        } else
                            warnTip.setVisibility(View.GONE);

                        // Priority is low voltage (0x10), then MOS temperature (0x08), then motor
                        // over-temperature, then a missing sensor on an ESDM device; the first
                        // match wins.
                        if ((data[4] & 0x10) == 0x10) {
                            showErrorTip(getString(R.string.lowtip));
                            ConnectwarnTx.setVisibility(View.GONE);
                        } else if ((data[4] & 0x08) == 0x08) {
                            showErrorTip(getString(R.string.MosToptTip));
                            ConnectwarnTx.setVisibility(View.GONE);
                        } else if (motorOverTemp) {
                            showErrorTip(getString(R.string.MtrToptTip));
                            ConnectwarnTx.setVisibility(View.GONE);
                        } else if(isEsdm()&&!sensorConnected) {
                            ConnectwarnTx.setVisibility(View.VISIBLE);
                            showErrorTip(getString(R.string.EnCdeErTip));
                        }
                        else {
                            hideErrorTip();
                            ConnectwarnTx.setVisibility(View.GONE);
                        }


                        // lastMotorOverTemp caches the over-temperature state, so the colour and
                        // log change only when it flips.
                        if (lastMotorOverTemp != (motorOverTemp ? 1 : 0)) {
                            lastMotorOverTemp = (motorOverTemp ? 1 : 0);
                            temperatureTx2.setTextColor(motorOverTemp ? Color.RED : 0xFF03A9F4);
                            CommonUtils.formatHex(String.format(Locale.ENGLISH,"电调状态:电机过温:%d ",motorOverTemp?1:0),true,data, data.length);
                        }
                        // Voltage and MOS temperature colours follow their bits on every packet,
                        // unlike motor temperature, which changes only when its cached value
                        // flips.
                        voltageTx.setTextColor((data[4] & 0x10) == 0x10 ? Color.RED : 0xFF03A9F4);
                        temperatureTx1.setTextColor((data[4] & 0x08) == 0x08 ? Color.RED : 0xFF03A9F4);
                        // refreshStatus picks the sensored or sensorless label from sensorLevel,
                        // so it reruns only when the sensor state or level changes.
                        if (lastSensorConnected != (sensorConnected ? 1 : 0) || lastSensorLevel != sensorLevel) {
                            lastSensorConnected = (sensorConnected ? 1 : 0);
                            lastSensorLevel = sensorLevel;
                            refreshStatus();
                        }

                    }
                });
                dataReceived = true;
            }
        }
    }

    /**
     * Posted to uiHandler, so it can be called from any thread. FOC devices and isEsdm devices
     * show ESDM; isEsdh devices show ESDH; all others show ESL. With currentRating 60, an ESDH
     * whose sensorLevel is 255 reads "60A Sensorless Brushless ESC" and hides the second
     * temperature, while a sensorLevel of 100 reads "60A Sensored Brushless ESC".
     */
    public void refreshStatus() {
        uiHandler.post(new Runnable() {
            //判断电调的型号是ESDH ESDM 还是ESL。
            @Override
            public void run() {
                if (isFocDevice) {
                    // 显示待设置的电调类型
                    DeviceTip.setText("ESDM");
                    DeviceTx.setText(currentRating+"A Sensored FOC Brushless ESC");
                    temperatureItemBg2.setVisibility(View.VISIBLE);
                }
                else {
                    if(isEsdm()){// ESDM
                        DeviceTip.setText("ESDM");
                        DeviceTx.setText(currentRating+"A Sensored FOC Brushless ESC");
                        temperatureItemBg2.setVisibility(View.VISIBLE);

                    }
                    else {
                        if(isEsdh()){//ESDH
                            DeviceTip.setText("ESDH");
                            if(sensorLevel>250){//无感
                                temperatureItemBg2.setVisibility(View.INVISIBLE);
                                DeviceTx.setText(currentRating+"A Sensorless Brushless ESC");
                            }else {//有感
                                temperatureItemBg2.setVisibility(View.VISIBLE);
                                DeviceTx.setText(currentRating+"A Sensored Brushless ESC");
                            }


                        }else {// ESL
                            DeviceTip.setText("ESL");
                            temperatureItemBg2.setVisibility(View.INVISIBLE);
                            DeviceTx.setText(currentRating+"A Sensorless Brushless ESC");
                        }

                    }
                }

                setModelName("ESL");
                checkVoltageBtn.setVisibility(View.GONE);
                // The labels stay hidden while there is no connectedDevice, whatever text was set
                // above.
                DeviceTip.setVisibility(connectedDevice == null ? View.GONE : View.VISIBLE);
                DeviceTx.setVisibility(connectedDevice == null ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Sets the text and shows the tip and its icon together; hideErrorTip hides both again.
     */
    private void showErrorTip(String message) {
        erroTip.setText(message);
        erroTip.setVisibility(View.VISIBLE);
        erroIcon.setVisibility(View.VISIBLE);
    }

    private void hideErrorTip() {
        erroTip.setVisibility(View.GONE);
        erroIcon.setVisibility(View.GONE);
    }

    /**
     * Level 0 shows rcNotMidTip and level 1 shows MtrToptTip. Any other level leaves message null
     * and hides the tip.
     */
    private void showWarnTip(int level) {
        String message = null;
        if (level == 0) {
            message = getString(R.string.rcNotMidTip);
        }
        if (level == 1) {
            message = getString(R.string.MtrToptTip);
        }
        warnTip.setText(message);
        warnTip.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    //eRPM系数
    @Override
    public void onSelect(int requestCode, int itemPos, boolean isDefault, boolean isUserClick, boolean outOfRange) {
        if (requestCode == 20) {
            CommonUtils.putInt(FirstLayout.this,
                    getPrefKey(ERPM_KEY), itemPos);
            erpmRatio = Integer.parseInt(erpmOptions.get(itemPos));//转速系数显示
            ErpmValue.setText((int) erpmRatio + "p");
        }
    }

    @Override
    public void onDeviceFound(String name, String address, BluetoothDevice device, byte[] data) {
        if (bleDialog != null)
            bleDialog.refreshList();
    }

    @Override
    public void onDisconnected() {
        // These resets make the next packets redraw the status and allow the update prompt
        // again.
        lastRating = -1;
        updatePrompted = false;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                if (bleDialog != null) {
                    bleDialog.clearConnected();
                }
                // Zeroing throttle means PollThread's next redraw also shows 0 until new data
                // arrives.
                throttle = 0;
                erpmTx.setText("0");
                erpmTx2.setText("0");
                ratioTx.setText("0");
                warnTip.setVisibility(View.GONE);
                erroTip.setVisibility(View.GONE);
                erroIcon.setVisibility(View.GONE);
                ConnectwarnTx.setVisibility(View.GONE);
                if(calibrationPopup!=null&&calibrationPopup.isShow()) calibrationPopup.dismiss();
                if(loadingPopup!=null&&loadingPopup.isShow()) loadingPopup.dismiss();
                if(loadingDialogPopup!=null&&loadingDialogPopup.isShow()) loadingDialogPopup.dismiss();
                voltageTx.setTextColor(0xFF03A9F4);
                temperatureTx2.setTextColor(0xFF03A9F4);
                temperatureTx1.setTextColor(0xFF03A9F4);
            }
        });
        startBlink();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onConnected(final BleDevice device) {
        if (device != null && bleDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bleDialog.setConnected(device.getAddress());
                    blinkHandler.removeCallbacksAndMessages(null);
                    bleBtn.setSel(false);
                    isScanning = false;
                    bleDialog.dismiss();
                }
            });
        }
        refreshStatus();
    }

    @Override
    public void onScanStop() {

    }

    /**
     * The progress popup is built once. A file upgrade goes through FirmwareFile and SendThread, and
     * any other upgrade goes through the boot-request loop.
     */
    @Override
    public void onProgressShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress popup is built once; later calls only show it again.
                if (loadingDialogPopup == null) {
                    loadingDialog = new LoadingDialog(FirstLayout.this);
                    loadingDialogPopup = new PopupFactory.Builder(FirstLayout.this)
                            .setDismissOnTouchOutside(false)
                            .setDismissOnBackPressed(false)
                            .asCustom(loadingDialog).show();
                }
                loadingDialogPopup.show();
                // isHexFirmware selects the packet upload through FirmwareFile and SendThread;
                // otherwise the boot-request loop handles the transfer.
                if (AppActivity.isHexFirmware()) {
                    startUpload();
                } else
                    startConnectLoop();
            }
        });

    }

}
