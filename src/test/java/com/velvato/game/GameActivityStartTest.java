package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanvadex.msdk.api.LoginInfomayi;
import com.velvato.game.sdks.GameSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launching GameActivity reads sdk_type, creates the SDK and initialises it. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityStartTest {
    @Test
    public void launchCreatesAndInitialisesTheSdk() {
        GameActivity activity = TestSupport.launch();
        assertSame(activity, GameActivity.This);
        assertEquals("1", GameSDKManager.getSDKType());
        assertEquals("1001", LoginInfomayi.gameId);
        assertTrue(TestSupport.logged("Unity", "RYSDK-初始化成功"));
    }
}
