// Stands for the cloud speech service's client library (not available here). A plain stand-in.
package com.iflytek.cloud;

public class RecognizerResult
{
	private final String result;

	public RecognizerResult(String result)
	{
		this.result = result;
	}

	public String getResultString()
	{
		return result;
	}
}
