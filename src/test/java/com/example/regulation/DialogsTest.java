/*
 * Tests two popups on their own, outside any device flow: the save result popup and the value
 * picker. Each popup is shown through PopupFactory.Builder on a bare main screen, and its buttons
 * are pressed directly. The tests check how each popup behaves when it is shown more than once.
 */
package com.example.regulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.regulation.Dialog.FunSetDialog;
import com.example.regulation.Dialog.SaveDialog;
import com.example.regulation.Layout.MainActivity;
import com.snail.regulation.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PopupFactory;

public class DialogsTest extends AppTestBase {
    private Activity activity;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void saveDialogIsBuiltOnceAndEachShowStartsSaving() {
        int[] created = {0};
        // The override counts onCreate calls, so the test can prove the popup is built only once
        // across two shows.
        SaveDialog dialog = new SaveDialog(activity) {
            @Override
            public void onCreate() {
                created[0]++;
                super.onCreate();
            }
        };
        // asCustom must return the very popup it was given, not a copy, so the later calls act on
        // the shown instance.
        assertTrue(new PopupFactory.Builder(activity).setDismissOnTouchOutside(false).asCustom(dialog) == dialog);
        dialog.show();
        assertEquals(activity.getString(R.string.saveing), dialog.messageText.getText().toString());
        dialog.setSaveResult(false);
        assertEquals(activity.getString(R.string.saveerro), dialog.messageText.getText().toString());
        dialog.okButton.performClick();
        assertFalse(dialog.isShow());
        dialog.show();
        assertTrue(dialog.isShow());
        // Showing the popup again must not rebuild it, but it must reset the message to "saving"
        // after the error from the first round.
        assertEquals(1, created[0]);
        assertEquals(activity.getString(R.string.saveing), dialog.messageText.getText().toString());
    }

    @Test
    public void funSetConfirmReportsThePickedRowAndReopensOnIt() {
        List<Object[]> picks = new ArrayList<>();
        FunSetDialog dialog = new FunSetDialog(activity, Arrays.asList("0%", "5%", "10%"), "Drag", "5%");
        // The listener gets, in order, the id given here, the confirmed position, and three flags.
        dialog.setSelectListener(7, (id, position, same, normal, noLess) -> picks.add(new Object[]{id, position, same, normal, noLess}));
        new PopupFactory.Builder(activity).asCustom(dialog).show();
        dialog.pickerView.setPosition(2);
        dialog.sureButton.performClick();
        assertFalse(dialog.isShow());
        // Position 2 ("10%") differs from the initial "5%", so the same flag is false.
        assertEquals(Arrays.asList(7, 2, false, true, false), Arrays.asList(picks.get(0)));
        dialog.pickerView.setPosition(0);
        dialog.show();
        // Reopening moves the picker back to the last confirmed position, 2, and undoes the
        // setPosition(0) made while hidden; idle(0) lets that posted reset run.
        idle(0);
        assertEquals(2, dialog.pickerView.getPosition());
        dialog.pickerView.setPosition(1);
        dialog.sureButton.performClick();
        // Position 1 is "5%", the value the picker was created with, so the same flag is now true.
        assertEquals(Arrays.asList(7, 1, true, true, false), Arrays.asList(picks.get(1)));
    }
}
