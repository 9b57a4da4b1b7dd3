/*
 * Drives the start screen where the user picks a Bluetooth LE device before going further into the
 * app. onCreate inflates the layout, and initViews wires the images, buttons and a list whose
 * adapter is given the shared AppActivity.scannedDevices. onCreate then asks to switch Bluetooth
 * on and fetches a web page to compare its "version" element with the installed versionName.
 * onResume registers this activity as the BLE callback, builds the spinning refresh animation and,
 * one second later, empties the list and starts a scan. Tapping a row calls connect, and
 * onConnected shows the connected name and drops that device from the list. The confirm button
 * leaves for FirstLayout only once a device is connected.
 */
package com.example.regulation.Layout;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.regulation.AppActivity;
import com.example.regulation.View.lxImg;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.snail.regulation.R;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import unnamed.CommonUtils;
import unnamed.BleDevice;
import unnamed.BlePermissions;
import unnamed.DeviceAdapter;
import unnamed.HttpHelper;
import unnamed.LanguageUtils;
import unnamed.PopupFactory;

public class MainActivity extends AppActivity implements AppActivity.BleCallback {
    public static final String TAG = "MainActivity";


    public TextView debugText = null;

    /**
     * Spun by rotateAnimation while a scan is running; onScanStop clears the spin.
     */
    public ImageView refreshImg = null;

    @SuppressLint("SuspiciousIndentation")
    private void initViews() {
        logoImg = findViewById(R.id.ActivityMain_Logo);
        bleImg = findViewById(R.id.BleImg);
        Glide.with(this)
                .load(R.mipmap.connect_list_logo)
                .into(logoImg);
        Glide.with(this)
                .load(R.mipmap.info_bleicon)
                .into(bleImg);
        refreshImg = findViewById(R.id.Refeshimg);
        bgImg = findViewById(R.id.MainBg);

        Glide.with(this)
                .load(R.mipmap.connect_list_bg)
                .into(bgImg);
        Glide.with(this)
                .load(R.mipmap.refesh)
                .into(refreshImg);

        languageBtn = findViewById(R.id.LanguageBtn);// 初始化并设置布局中的语言按钮
        languageBtn.setImageResources( false, R.mipmap.languagenor, R.mipmap.languagesel);
        // The selected state mirrors the saved language: selected means "en".
        languageBtn.setSel( LanguageUtils.getLanguage(this).equals("en"));


        bleScanBtn = findViewById(R.id.BleScanBtn);// 初始化蓝牙扫描按钮

        sureBtn = findViewById(R.id.ListSureBtn1);
        deviceList = findViewById(R.id.ListView1);

        connectedLayout = findViewById(R.id.BleConnectedLayout1);
        connectedNameText = findViewById(R.id.ConnectedName1);

        norConnectTipText = findViewById(R.id.BleNorConnectTip1);

        setupClickListeners();

        // Every path in this class that changes AppActivity.scannedDevices calls
        // notifyDataSetChanged afterward, so the rows follow the shared list.
        deviceAdapter = new DeviceAdapter( AppActivity.scannedDevices);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        deviceList.setLayoutManager(layoutManager);
        deviceList.setAdapter(deviceAdapter);
        deviceAdapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int p, BleDevice item) {
                // connecting stays true until onConnected clears it on the UI thread.
                connecting = true;
                name =  item.getName();
                connect(item.getDevice());
                selectedIndex = p;
            }
        });
    }

    public lxImg languageBtn = null;
    public LinearLayout bleScanBtn = null;
    public TextView sureBtn = null;
    public RecyclerView deviceList = null;
    public ImageView logoImg = null;
    public ImageView bleImg = null;
    public ImageView bgImg = null;
    public DeviceAdapter deviceAdapter = null;
    public LinearLayout connectedLayout = null;
    public TextView connectedNameText = null;
    public TextView norConnectTipText = null;
    public RotateAnimation rotateAnimation = null;

    /**
     * -1 means no row has been tapped yet.
     */
    public int selectedIndex = -1;



    private void setupClickListeners() {
        languageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state first, then derives the locale from it: selected gives ENGLISH
                // ("en"), otherwise CHINESE ("zh").
                languageBtn.setSel(!languageBtn.getSel());

                // Calling this callback directly only stops the refresh spin; it does not call
                // stopScan. The list is emptied so no rows remain shown across the language
                // switch.
                onScanStop();
                AppActivity.scannedDevices.clear();
                deviceAdapter.notifyDataSetChanged();

              Locale lang =   languageBtn.getSel()?Locale.ENGLISH:Locale.CHINESE;


                switchLanguage(lang.getLanguage());




            }
        });

        bleScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshImg.startAnimation(rotateAnimation);
                // The tip may have been hidden by onConnected when the list emptied, so a new scan
                // shows it again.
                if (norConnectTipText.getVisibility() == View.GONE) {
                    norConnectTipText.setVisibility(View.VISIBLE);
                }
                AppActivity.scannedDevices.clear();
                deviceAdapter.notifyDataSetChanged();
                startScan();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppActivity.connectedDevice is the only gate: with no connection the user gets a
                // tip and stays here.
                if (AppActivity.connectedDevice == null) {
                    showNotConnectedTip();
                } else {
                    // Unregisters before leaving so BLE events stop reaching this activity while
                    // FirstLayout is in front. onResume registers it again on return.
                    removeBleCallback();
                    stopScan();
                    CommonUtils.startActivity(MainActivity.this, FirstLayout.class, null);
                }
            }
        });
    }

    /**
     * Does nothing for a null view. strokeSize and cornerRadius are in pixels, and a new drawable
     * replaces the view's background on every call.
     */
    public static void setRoundBackground(int color, int strokeSize, int strokeColor, float cornerRadius, View view) {
        if (view == null) {
            return;
        }

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeSize, strokeColor);

        view.setBackground(drawable);
    }

    @Override
    public void onDeviceFound(String name, String mac, BluetoothDevice nrfDevice, byte[] bytes) {
        // Adapter and view changes must happen on the UI thread, so the refresh is posted there.
        // This method only redraws; it never adds to scannedDevices itself.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.notifyDataSetChanged();

                if (norConnectTipText.getVisibility() == View.GONE) {
                    norConnectTipText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onConnected(BleDevice   item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectedNameText.setText(item.getDisplayName());
                connectedLayout.setVisibility(View.VISIBLE);
                connecting = false;

                for (BleDevice e : AppActivity.scannedDevices) {
                    // Matches by address against AppActivity.connectedDevice. The break right
                    // after remove keeps the for-each iterator from advancing over a list it has
                    // just changed.
                    if (e.getAddress().equals(AppActivity.connectedDevice.getAddress())) {
                        AppActivity.scannedDevices.remove(e);
                        break;
                    }
                }


                deviceAdapter.clearSelection();
                deviceAdapter.notifyDataSetChanged();

                // With no devices left, the tip above the list is hidden.
                if (AppActivity.scannedDevices.size() == 0) {
                    norConnectTipText.setVisibility(View.GONE);
                }
            }
        });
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
        // Only stops the refresh icon; no scan state is changed here.
        refreshImg.clearAnimation();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        debugText = findViewById(R.id.Debugtx);
        debugText.setVisibility(View.GONE);
        initViews();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Asks to enable Bluetooth only when the permission is held, an adapter exists
        // (getDefaultAdapter returns null without Bluetooth hardware) and that adapter is off.
        if (BlePermissions.hasBluetoothPermission(this)) {
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                // 请求打开蓝牙的Intent
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 0);

            }
        }

        debugText.setText("lan=" + LanguageUtils.getLanguage(this));


        // 指定要获取的元素的URL
        String url = "https://www.vendor.example/down/show/3169.html";

        // Any UI work in this callback is posted with runOnUiThread. A failed request is ignored,
        // so no update prompt appears.
        HttpHelper.getInstance().get(url, new HttpHelper.ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 解析HTML响应内容
                String html = response.body().string();

                // 查找id为 "version" 的元素
                Element element = Jsoup.parse(html).getElementById("version");

                if (element != null) {
                    // 获取元素的文本内容（版本号）
                    String version = element.text();
                    try {
                        // 获取版本号
                        int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        // 获取版本名称
                        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                        // Both versions are compared as decimal numbers; for example, installed
                        // "1.2" and page "1.3" give 1.2 < 1.3, so the prompt is shown.
                        double installedVersion = Double.parseDouble(versionName);
                        double pageVersion = Double.parseDouble(version);

                        // 在这里使用版本号和版本名称
                        if (installedVersion < pageVersion) {


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Confirm opens the same page in a viewer through ACTION_VIEW,
                                    // and cancel does nothing. The trailing false is passed to
                                    // PopupFactory's asConfirm.
                                    new PopupFactory.Builder(MainActivity.this).asConfirm(MainActivity.this.getString(R.string.updatetip1), MainActivity.this.getString(R.string.updatetip2), MainActivity.this.getString(R.string.cancle),                                             MainActivity.this.getString(R.string.OK),
                                            new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse(url));
                                                    startActivity(intent);
                                                }
                                            },
                                            new OnCancelListener() {
                                                @Override
                                                public void onCancel() {

                                                }
                                            },false).show();;

                                }
                            });
                        }
                        // versionCode is read only for this log line.
                        System.out.println("AAAA版本号：" + version + "  " + versionCode + "  " + versionName);


                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                } else {
                    System.out.println("AAAA未找到 ID 为 \"version\" 的元素。");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setBleCallback(this);
        // With no current connection, the connected panel left from an earlier session is hidden.
        if (connectedDevice == null) {
            connectedLayout.setVisibility(View.GONE);
        }

        // Built once and reused: it turns counter-clockwise about the icon's center, 2 seconds per
        // turn, until clearAnimation stops it.
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0f, -360f,  Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(2000); // 设置动画持续时间为2秒
            rotateAnimation.setInterpolator(new LinearInterpolator()); // 设置动画插值器，使其线性运动
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE); // 设置动画无限循环
        }

        // On Android 11 and above the automatic scan, and its spin, start only if scan permission
        // is held; below that they always start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 或更高版本的代码
            if (BlePermissions.hasScanPermission(this)) {
                refreshImg.startAnimation(rotateAnimation);
                // new Handler() binds to the calling thread's looper, here the main thread, so the
                // delayed scan start runs on the UI thread one second after onResume.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                            if (norConnectTipText.getVisibility() == View.GONE) {
                                norConnectTipText.setVisibility(View.VISIBLE);
                            }
                            AppActivity.scannedDevices.clear();
                            deviceAdapter.notifyDataSetChanged();
                            startScan();
                        }
                }, 1000);
            }
        } else {
            // Android 10 或更低版本的代码
            refreshImg.startAnimation(rotateAnimation);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                        if (norConnectTipText.getVisibility() == View.GONE) {
                            norConnectTipText.setVisibility(View.VISIBLE);
                        }
                        AppActivity.scannedDevices.clear();
                        deviceAdapter.notifyDataSetChanged();
                        startScan();
                    }
            }, 1000);
        }

    }
}
