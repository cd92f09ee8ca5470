/*
 * A Robolectric run with native graphics that sets up the device through TestSupport and launches
 * MainActivity from a launcher intent. It then reports what is on screen: visible TextView texts,
 * the last URL given to the web view, and a PNG of the decor view.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testing.TestSupport;
import ui.main.MainActivity;

/**
 * The start example, not a test: does the host's part (the device key store, Android's launcher)
 * and shows what the app puts on screen. Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        TestSupport.setUpDevice();
        // get() returns the launched activity from the object that TestSupport.launch returns.
        MainActivity activity = TestSupport.launch(TestSupport.launcherIntent()).get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Texts on screen:");
        printTexts(root);
        // The web view is read from MainActivity's "webview" member through TestSupport, not from
        // the view tree.
        WebView webView = (WebView) TestSupport.get(activity, MainActivity.class, "webview");
        System.out.println("Web view asked to load: " + shadowOf(webView).getLastLoadedUrl());

        // The bitmap takes the decor view's laid-out size; createBitmap throws if either dimension
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown needs the view and all its ancestors to be visible, so text inside a hidden
        // group is skipped even though the group is still traversed. Subclasses such as Button
        // count as TextViews.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
