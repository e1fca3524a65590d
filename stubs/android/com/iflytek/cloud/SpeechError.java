// Stands for the cloud speech service's client library (not available here). A plain stand-in.
package com.iflytek.cloud;

public class SpeechError
{
	private final String description;

	public SpeechError(String description)
	{
		this.description = description;
	}

	public String getPlainDescription(boolean withCode)
	{
		return description;
	}
}
