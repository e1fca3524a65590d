package com.lanvadex.core;

/**
 * The answer of a server call, on the main thread.
 */
public interface RequestCallBack {
    void onRequestSuccess(String response);

    void onRequestError(String response);

    void onRequestTimeout(String response);
}
