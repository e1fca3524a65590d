// Stands for the cloud speech service's client library (not available here). A plain stand-in.
package com.iflytek.cloud;

public interface InitListener
{
	void onInit(int code);
}
