/*
 * Drives a screen with a back button and a Bluetooth button. The Bluetooth button opens a
 * BleDialog popup over the shared AppActivity.scannedDevices and starts a scan. The activity
 * registers itself as the BLE callback in onResume and wraps each found device in a BleDevice for
 * the dialog. It ignores the other callbacks.
 */
package com.example.regulation.Layout;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;

import com.example.regulation.AppActivity;
import com.example.regulation.Dialog.BleDialog;
import com.example.regulation.View.lxImg;
import com.lxj.xpopup.core.BasePopupView;
import com.snail.regulation.R;

import unnamed.BleDevice;
import unnamed.PopupFactory;

public class SecondeLayout extends AppActivity implements AppActivity.BleCallback {

    public lxImg returnBtn = null;
    public lxImg bleBtn = null;

    public BasePopupView popupView = null;
    public BleDialog bleDialog  = null;


    @Override
    public void onDeviceFound( String name, String mac, BluetoothDevice nrfDevice, byte[] bytes) {
        // bleDialog is assigned in onCreate, and the callback is registered only in onResume,
        // which runs after it, so the dialog exists whenever this is reached.
        bleDialog.addDevice(new BleDevice(name, mac, nrfDevice, bytes));
    }

    @Override
    public void onConnected( BleDevice   item) {

    }

    @Override
    public void onDataReceived(byte[] data) {

    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onScanStop() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seconde_layout);

        returnBtn = findViewById(R.id.FirstLayout_ReturnBtn1);
        bleBtn = findViewById(R.id.FirstLayout_BleBtn);

        bleDialog = new BleDialog(this, AppActivity.scannedDevices);
        // Built once and reused for every tap. Touching outside does not close the popup.
        popupView = new PopupFactory.Builder(this).setDismissOnTouchOutside(false).asCustom(bleDialog);

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        bleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the popup before scanning so the dialog is on screen as results arrive.
                popupView.show();
                startScan();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume so this screen receives BLE events again after another
        // activity has replaced the callback.
        setBleCallback(this);
    }
}
