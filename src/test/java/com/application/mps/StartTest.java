/*
 * Starting the launcher shows MainActivity with its WebView attached to the window, since the view
 * found through the activity is the same one found in the decor view, and PushyService is started
 * along the way.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.application.mps.util.PushyService;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void launcherStartsMainActivityWithItsWebViewAndPushyService() throws Exception {
        MainActivity activity = startMain();
        assertSame(activity.findViewById(R.id.web_view), activity.getWindow().getDecorView().findViewById(R.id.web_view));
        assertEquals(PushyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
