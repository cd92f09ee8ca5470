/*
 * Launches MainActivity from the launcher intent against a server answering 404, and checks that
 * the splash logo and loading text show while the web view loads the server URL stored in
 * PreferenceUtils.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.betfair.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.TestSupport;
import util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
        TestSupport.serveNotFound();
    }

    @Test
    public void launcherShowsSplashAndLoadsServerUrl() throws Exception {
        Intent intent = TestSupport.launcherIntent();
        // The package's launch intent must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        MainActivity activity = TestSupport.launch(intent).get();

        assertTrue(activity.findViewById(R.id.logoSplash).isShown());
        assertTrue(activity.findViewById(R.id.loading_text).isShown());
        WebView webView = (WebView) TestSupport.get(activity, MainActivity.class, "webview");
        assertEquals(PreferenceUtils.getInstance().getServerUrl(), shadowOf(webView).getLastLoadedUrl());
    }
}
