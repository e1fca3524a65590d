package com.velvato.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Started by GameActivity.toCamera. Takes one picture with the system camera and writes it, scaled,
 * as JPEG to the "path" extra; it finishes after the camera returns, also on cancel.
 */
public class TakePhotoActivity extends Activity
{
	private static final int REQUEST_CAMERA = 1;
	private String type;
	private String roleID;
	private String path;
	private int size;
	private int quality;

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		size = intent.getIntExtra("size", 0);
		roleID = intent.getStringExtra("roleID");
		path = intent.getStringExtra("path");
		quality = intent.getIntExtra("quality", 100);
		Log.d("Unity", "TakePhoto type:" + type + " roleID:" + roleID + " path:" + path);
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null)
		{
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			if (bitmap != null)
			{
				savePhoto(bitmap);
			}
		}
		finish();
	}

	/**
	 * Scales the bitmap so its longer side is at most size px, and writes it as JPEG at quality to path.
	 */
	private void savePhoto(Bitmap bitmap)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longer = Math.max(w, h);
		if (size > 0 && longer > size)
		{
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, w * size / longer), Math.max(1, h * size / longer), true);
		}
		try
		{
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists())
			{
				parent.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
			fos.close();
			Log.d("Unity", "photo saved:" + path);
		}
		catch (Exception e)
		{
			Log.e("Unity", "photo save:" + e.getMessage());
		}
	}
}
