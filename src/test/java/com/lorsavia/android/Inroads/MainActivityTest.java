/*
 * Checks under Robolectric that starting MainActivity sets GtxApplication's static instance to the
 * activity's application, loads the content hub URL into the WebView and registers a "GtxApp"
 * bridge.
 */
package com.lorsavia.android.Inroads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsContentHubWithBridge() {
        MainActivity activity = ContentHubFixture.startApp();

        assertSame(activity.getApplication(), GtxApplication.getInstance());
        assertEquals(activity.getString(R.string.content_hub_url), shadowOf(activity.webView).getLastLoadedUrl());
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface("GtxApp"));
    }
}
