/*
 * Builds a device with two launchable apps and one that is not launchable, then starts the
 * launcher activity. For each tab it prints the tab title and header, then each row's label and
 * package, read from the tab adapter's AppInfo items. It then draws the activity's window into a
 * bitmap and writes it as a PNG.
 */
package arcana.appspot;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (README: "Start the app"): a device with a few apps, the
 * launcher activity, then what it shows is printed and a picture is saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestDevice.reset();
        TestDevice.install("com.example.calculator", "Calculator", true, 0);
        TestDevice.install("com.example.camera", "Camera", true, 0);
        // Passing false keeps this app out of the Runnable tab, so it shows only under All.
        TestDevice.install("com.example.sync", "Sync Service", false, 0);
        ASActivityWithPermissionRequest activity = TestDevice.start().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int index = 0; index < tabs.getTabCount(); index++) {
            View root = TestDevice.tab(activity, index).getView();
            System.out.println("Tab: " + tabs.getTabAt(index).getText()
                    + " - " + ((TextView) root.findViewById(R.id.txtAppsHeader)).getText());
            AbsListView list = root.findViewById(R.id.appsListView);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // The adapter items are AppInfo objects, so the label and package come from the
                // model rather than from the row views.
                AppInfo app = (AppInfo) list.getAdapter().getItem(i);
                System.out.println("  " + app.getAppName() + "  (" + app.getPackageName() + ")");
            }
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with NATIVE graphics mode, draw
        // produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the file lands wherever the test was
        // run from.
        File out = new File("target/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved to " + out.getAbsolutePath());
    }
}
