// Stands for the cloud speech service's dictation recognizer (the service cannot be had). A plain
// stand-in: it records 16-bit mono PCM from the microphone at the "sample_rate" parameter and hands
// it out in 100 ms chunks, but recognizes nothing, so every session ends with an empty text.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SpeechRecognizer
{
	private static final String EMPTY_RESULT = "{\"sn\":1,\"ls\":true,\"ws\":[]}";

	private final HashMap<String, String> params = new HashMap<String, String>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile Thread reader;
	private RecognizerListener listener;

	/** Calls onInit(0) at once. */
	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener)
	{
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (initListener != null)
		{
			initListener.onInit(0);
		}
		return recognizer;
	}

	public void setParameter(String key, String value)
	{
		params.put(key, value);
	}

	/**
	 * Reads the microphone on a thread, 100 ms at a time paced in real time, and hands each chunk with
	 * its volume (0-30) to onVolumeChanged on the main thread.
	 */
	public void startListening(RecognizerListener recognizerListener)
	{
		listener = recognizerListener;
		String rate = params.get("sample_rate");
		final int sampleRate = rate == null ? 16000 : Integer.parseInt(rate);
		reader = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				read(Thread.currentThread(), sampleRate);
			}
		});
		reader.start();
	}

	private void read(final Thread me, int sampleRate)
	{
		int chunk = sampleRate / 10 * 2;
		AudioRecord record = null;
		try
		{
			int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, chunk * 2));
			record.startRecording();
			long start = System.nanoTime() / 1000000;
			for (long n = 1; reader == me; n++)
			{
				final byte[] data = new byte[chunk];
				int got = 0;
				while (got < chunk)
				{
					int r = record.read(data, got, chunk - got);
					if (r < 0)
					{
						throw new IllegalStateException("AudioRecord.read: " + r);
					}
					got += r;
				}
				long wait = start + n * 100 - System.nanoTime() / 1000000;
				if (wait > 0)
				{
					Thread.sleep(wait);
				}
				final int volume = volumeOf(data);
				main.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Chunks still queued when stopListening ran are dropped.
						if (reader == me)
						{
							listener.onVolumeChanged(volume, data);
						}
					}
				});
			}
		}
		catch (InterruptedException e)
		{
			// stopListening
		}
		catch (final Exception e)
		{
			main.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (reader == me)
					{
						listener.onError(new SpeechError(e.toString()));
					}
				}
			});
		}
		finally
		{
			if (record != null)
			{
				if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
				{
					record.stop();
				}
				record.release();
			}
		}
	}

	/** 0-30 from the mean absolute amplitude of the little-endian 16-bit samples. */
	private static int volumeOf(byte[] data)
	{
		long sum = 0;
		int samples = data.length / 2;
		for (int i = 0; i < samples; i++)
		{
			sum += Math.abs((short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8)));
		}
		return samples == 0 ? 0 : (int) Math.min(30, sum * 30 / ((long) samples * 32768));
	}

	/**
	 * Stops reading, then posts onEndOfSpeech and the last result, whose text is empty.
	 */
	public void stopListening()
	{
		if (reader == null)
		{
			return;
		}
		cancel();
		final RecognizerListener l = listener;
		main.post(new Runnable()
		{
			@Override
			public void run()
			{
				l.onEndOfSpeech();
				l.onResult(new RecognizerResult(EMPTY_RESULT), true);
			}
		});
	}

	/** Stops reading and drops the session: the listener gets nothing more. */
	public void cancel()
	{
		Thread thread = reader;
		if (thread == null)
		{
			return;
		}
		reader = null;
		thread.interrupt();
		try
		{
			thread.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
