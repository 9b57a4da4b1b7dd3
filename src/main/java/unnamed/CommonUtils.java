package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/** Small helpers shared by the screens: preferences, screen changes, hex dumps and tips. */
public class CommonUtils {
    public static final String PREFS = "settings";
    public static Context appContext;
    private static Toast tip;

    public static int getInt(Context context, String key, int def) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * The first len bytes as hex pairs separated by spaces. A non-empty tag also logs the dump
     * under that tag.
     */
    public static String formatHex(String tag, boolean upper, byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < data.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format(upper ? "%02X" : "%02x", data[i] & 0xFF));
        }
        if (tag != null && !tag.isEmpty()) {
            Log.d(tag, sb.toString());
        }
        return sb.toString();
    }

    /** Shows text as a toast, replacing the one still showing. */
    public static void showTip(Context context, String text) {
        cancelTip();
        tip = Toast.makeText(context, text, Toast.LENGTH_LONG);
        tip.show();
    }

    public static void cancelTip() {
        if (tip != null) {
            tip.cancel();
            tip = null;
        }
    }

    /** Clears the last tip so that a new device state shows its own. */
    public static void refresh() {
        cancelTip();
    }

    public static String getAppVersion() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
