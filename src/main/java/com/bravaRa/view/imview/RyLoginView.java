package com.bravaRa.view.imview;

import android.os.Bundle;

import com.lanvadex.msdk.api.listener.TgPlatFormListener;

/**
 * What RyLoginPresenter reports to. setOnfailture carries every message, successes with codes 5
 * (code sent) and 6 (password changed) included.
 */
public interface RyLoginView {
	void setOnfailture(int code, String msg);

	void registOnsuccess(TgPlatFormListener listener, Bundle bundle);

	void loginOnsuccess(TgPlatFormListener listener, Bundle bundle);
}
