package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

/**
 * Told when the real-name step is over.
 */
public interface RealNameSingleListener {
    void onCallback_sucees(int loginType, Bundle bundle);
}
