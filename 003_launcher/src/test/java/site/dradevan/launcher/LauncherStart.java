package site.dradevan.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher's start here: MainActivity under Robolectric, each page drawn into a picture in
 * target/screens (run it as the README says; it is not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LauncherStart {

    @Test
    public void start() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        File out = new File("target/screens");
        out.mkdirs();
        for (int page = 0; page < MainActivity.PAGE_TITLES.length; page++) {
            act.showPage(page);
            // remote pictures (the Accounts page's avatars) arrive from a worker thread
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            View root = act.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 800, 480);
            Bitmap picture = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File(out, "page-" + (page + 1) + ".png");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println(MainActivity.PAGE_TITLES[page] + " -> " + file.getAbsolutePath());
        }
    }
}
