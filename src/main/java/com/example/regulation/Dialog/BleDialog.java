/*
 * Shows scanned devices in a list backed by the same List the caller passed, so devices added
 * through addDevice or by the caller appear once refreshList redraws it. The listener hears row
 * taps through the adapter, taps on the refresh icon, and close, which also dismisses the popup.
 * The connected name may be set before or after the views exist. It is kept in connected and
 * applied when onCreate calls showConnected. The popup takes 80% of the screen width and 60% of
 * its height.
 */
package com.example.regulation.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.regulation.View.lxImg;
import com.lxj.xpopup.core.CenterPopupView;
import com.snail.regulation.R;

import java.util.List;

import unnamed.BleDevice;
import unnamed.DeviceAdapter;
import unnamed.ScreenUtils;

/**
 * Device list popup. It lists the devices of the list it is given, shows the connected device it
 * is told of, and reports refresh, close and a tapped row to its listener.
 */
public class BleDialog extends CenterPopupView {
    public List<BleDevice> devices;
    public DeviceAdapter adapter;
    public OnItemListener listener;
    public TextView connectedTip, connectedText;
    /**
     * Null means no connected device, which hides both the tip and the name.
     */
    public String connected;

    public interface OnItemListener {
        /**
         * Defaults let a listener implement only onItemSelected.
         */
        default void onRefresh() {
        }

        default void onClosed() {
        }

        void onItemSelected(int position, BleDevice device);
    }

    public BleDialog(@NonNull Context context, List<BleDevice> devices) {
        super(context);
        this.devices = devices;
        // The adapter keeps this same list object, so changes to devices show up after
        // notifyDataSetChanged.
        adapter = new DeviceAdapter(devices);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connectedTip = findViewById(R.id.BleDialog_ConnectedTip);
        connectedText = findViewById(R.id.BleDialog_ConnectedTx);
        RecyclerView list = findViewById(R.id.BleDialog_ListView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, BleDevice item) {
                // Taps made before setOnItemListener is called are dropped.
                if (listener != null) listener.onItemSelected(position, item);
            }
        });
        findViewById(R.id.Refeshimg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRefresh();
            }
        });
        lxImg closeButton = findViewById(R.id.BleReturn_Btn);
        closeButton.setImageResources(false, R.mipmap.wds_close_nor, R.mipmap.wds_close_sel);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the popup is dismissed.
                if (listener != null) listener.onClosed();
                dismiss();
            }
        });
        // Applies a connected name that was set before the views were found.
        showConnected();
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setConnected(String device) {
        connected = device;
        showConnected();
    }

    public void clearConnected() {
        setConnected(null);
    }

    /** Adds a device that is not listed yet. */
    public void addDevice(BleDevice device) {
        for (BleDevice d : devices) {
            // Devices count as the same when their addresses match; a repeated device still
            // triggers a redraw, since its row may need updating.
            if (d.getAddress().equals(device.getAddress())) {
                refreshList();
                return;
            }
        }
        devices.add(device);
        refreshList();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    private void showConnected() {
        // Before onCreate the views are null, so only the field is kept and onCreate shows it
        // later.
        if (connectedText == null) return;
        connectedText.setText(connected == null ? "" : connected);
        connectedTip.setVisibility(connected == null ? GONE : VISIBLE);
        connectedText.setVisibility(connected == null ? GONE : VISIBLE);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.bledialog;
    }

    @Override
    public int getPopupWidth() {
        // For example, a screen 1080 px wide gives 1080 × 0.8 = 864 px, cut to an int.
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8f);
    }

    @Override
    public int getPopupHeight() {
        return (int) (ScreenUtils.getScreenHeight(getContext()) * 0.6f);
    }
}
