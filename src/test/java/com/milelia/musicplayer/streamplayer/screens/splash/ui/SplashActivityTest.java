package com.milelia.musicplayer.streamplayer.screens.splash.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milelia.musicplayer.streamplayer.MainActivityNavi;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.screens.login.FacebookLoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void firstRunShowsSignInAndSkipOpensTheHomeHub() {
        Device device = new Device();
        device.launch();
        assertEquals(FacebookLoginActivity.class, device.top().getClass());
        assertFalse(HDApplication.getInstance().getPrefs().getBoolean("FirstTimeLaunchFBLogin", true));
        device.tap("btnSkip");
        assertEquals(MainActivityNavi.class, device.top().getClass());
        assertTrue(device.top().findViewById(com.milelia.musicplayer.streamplayer.R.id.foryou).isShown());
    }

    @Test
    public void laterRunOpensTheHomeHubDirectly() {
        HDApplication.getInstance().getPrefs().putBoolean("FirstTimeLaunchFBLogin", false);
        Device device = new Device();
        device.launch();
        assertEquals(MainActivityNavi.class, device.top().getClass());
    }
}
