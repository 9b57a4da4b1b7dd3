package com.example.regulation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.example.regulation.Layout.MainActivity;
import com.snail.regulation.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.EscStandIn;

/**
 * Starts the app as a user would (the README's start command, mvn -q test -Dtest=StartApp):
 * Bluetooth on, its permissions granted, a stand-in ESC advertising; MainActivity launched from
 * the manifest; a screenshot of the screen written to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        new EscStandIn("ESDH-120A", "C4:7F:51:00:00:01", false).advertise();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle(1500);
        ImageView logo = main.findViewById(R.id.ActivityMain_Logo);
        for (int i = 0; i < 100 && logo.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle(10);
        }
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot written to " + out.getAbsolutePath());
    }
}
