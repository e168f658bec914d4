package com.seltevel.ane.AirSelteVel.ads;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TrackEvent
{
	/**
	 * Fires a GET on a low-priority background thread, ignores the response and releases the
	 * connection. A malformed URL or a network error is only logged.
	 */
	public static void dispatchEvent(String _url)
	{
		Log.d("TutoAds", "Track event: " + _url);
		Thread _thread = new Thread(new Runnable() {
		    public void run()
		    {
				try
				{
					HttpURLConnection _connection = (HttpURLConnection) new URL(_url).openConnection();
					_connection.setRequestMethod("GET");
					
					// HttpURLConnection connects lazily, so asking for the response code is what
					// actually sends the request.
					_connection.getResponseCode();
					_connection.disconnect();
				}
				catch (MalformedURLException e)
				{
					Log.w("TutoAds", "MalformedURLException: " + e.getMessage());
				}
				catch (IOException e)
				{
					Log.w("TutoAds", "IOException: " + e.getMessage());
				}
		    }
		});
		_thread.setPriority(Thread.MIN_PRIORITY);
		_thread.start();
	}
}
