package com.fenvono.framework;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads strings[0] into the game's data folder as strings[1] and reports to the engine the
 * number of bytes written, or -1 when the address, the reply or the write fails.
 */
public class MassDownloader extends AsyncTask<String, Void, Integer>
{
	MassGLSurfaceView view_;

	public MassDownloader(MassGLSurfaceView view)
	{
		view_ = view;
	}

	@Override
	protected Integer doInBackground(String... strings)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection)new URL(strings[0]).openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);

			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("response code " + conn.getResponseCode());

			File file = new File(MassAndroidActivity.assetsDirectory + strings[1]);
			file.getParentFile().mkdirs();

			int total = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file))
			{
				byte[] buffer = new byte[1024];
				int length;
				while((length = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, length);
					total += length;
				}
			}
			return total;
		}
		catch(Exception ex)
		{
			Log.e("MassDownloader", "doInBackground: " + ex.toString());
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer size)
	{
		view_.nativeReceiveFileDownloadState(size);
	}
}
