/*
 * Checks under Robolectric that the package's launcher intent resolves to MainActivity and that
 * its list, scan, language and enter views are visible, that the ids in R equal those in
 * AppResources, and that a PickerView inflated from the funsetdialog layout gets its text size and
 * a positive item height.
 */
package com.example.regulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.example.regulation.Layout.MainActivity;
import com.example.regulation.View.PickerView;
import com.snail.regulation.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AppResources;

public class MainActivityStartTest extends AppTestBase {
    @Test
    public void launcherOpensMainActivityWithListScanAndLanguageButtons() {
        // The intent comes from the package manager rather than being built by hand, so the
        // assertion below checks the launcher entry the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the views checked below
        // are already inflated from its layout.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.ListView1, R.id.BleScanBtn, R.id.LanguageBtn, R.id.ListSureBtn1}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void resourcesCarryTheIdsOfAppResources() {
        assertEquals(0x7f040491, R.attr.textSize);
        assertEquals(AppResources.Layout.activity_main, R.layout.activity_main);
        assertEquals(AppResources.Id.ListView1, R.id.ListView1);
        assertEquals("com.snail.regulation:layout/activity_main", app.getResources().getResourceName(0x7f0d0032));
        assertEquals("com.snail.regulation:attr/textSize", app.getResources().getResourceName(AppResources.Attr.textSize));
    }

    @Test
    public void pickerFromFunSetDialogReadsItsTextSize() {
        View root = LayoutInflater.from(app).inflate(R.layout.funsetdialog, null);
        PickerView picker = root.findViewById(R.id.FunSetListView);
        // 18sp is converted with the app's own display metrics, and the 0.01 tolerance absorbs
        // float rounding in that conversion.
        float expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, app.getResources().getDisplayMetrics());
        assertEquals(expected, picker.textSize, 0.01f);
        assertTrue(picker.itemHeight > 0);
    }
}
