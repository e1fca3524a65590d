package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

/**
 * The game's callbacks from the SDK; code 1 is success.
 */
public interface TgPlatFormListener {
    void InitCallback(int code, Bundle msg);

    void LoginCallback(int code, Bundle msg);

    void payCallback(int code, Bundle msg);

    void ChangeAccountCallback(int code, Bundle msg);

    void LoginOutCallback(int code, Bundle msg);

    void ExitCallback(int code, Bundle msg);
}
