/*
 * Turns notification shown and clicked events into semicolon-separated text records, deflates each
 * record and posts it to a caller-given URL as a multipart upload. onNotificationShown and
 * onNotificationClicked add a local timestamp and the event fields to the caller's prefix and hand
 * the text to TrackEvent. TrackEvent compresses on the calling thread through compressData, then
 * sends the bytes from a new minimum-priority thread. The class keeps no state: each event gets
 * its own thread and connection, and every failure is only logged.
 */
package com.seltevel.ane.AirSelteVel;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.Deflater;

public class TutoStatsTracker
{
	public static void onNotificationShown(String _path, String _prefix, int _notification_id)
	{
		String _data = _prefix;
		// Appends ";t=<local time>;e=<event>;notification_id=<id>;" to the caller's fields, so id
		// 7 ends with ";notification_id=7;". A null _prefix becomes the text "null".
		_data += ";t=" + getDate() + ";e=notification_shown" + ";notification_id="+ _notification_id + ";";
		TrackEvent(_path, _data);
	}
	
	public static void onNotificationClicked(String _path, String _prefix, int _notification_id)
	{
		String _data = _prefix;
		_data += ";t=" + getDate() + ";e=notification_clicked" + ";notification_id="+ _notification_id + ";";
		TrackEvent(_path, _data);
	}
	
	/**
	 * Returns as soon as the thread starts, so callers never block on the network. If compressData
	 * returns null, nothing is sent.
	 */
	public static void TrackEvent(String _path, String _data)
	{
		// The anonymous Runnable reads the URL from this final copy when the thread runs.
		final String final_path = _path;
		final byte[] _compressedData = compressData(_data);
		if(_compressedData!=null)
		{
			Thread _thread = new Thread(new Runnable() {
			    public void run() {
					HttpURLConnection con = null;
					try
					{
						URL url = new URL(final_path);
						con = (HttpURLConnection) url.openConnection();
						con.setRequestMethod("POST");
						con.setDoOutput(true);
						con.setDoInput(true);
						con.setUseCaches(false);
						// The same boundary text is written again at the start of the part and,
						// with a trailing "--", as the closing marker. All three must match or the
						// server cannot split the body.
						con.setRequestProperty( "Content-Type", "multipart/form-data; boundary=oxa2tecfd871mv2nllhk3jnqerzgz6p71mc44pxp" ); 
						OutputStream out = con.getOutputStream();
						DataOutputStream wr = new DataOutputStream( out );
						wr.writeBytes     ("--oxa2tecfd871mv2nllhk3jnqerzgz6p71mc44pxp\r\n");
						wr.writeBytes     ("Content-Disposition: form-data; name=\"filedata\"; filename=\"file.jpg\"\r\n"); 
						wr.writeBytes     ( "\r\n" );
						// The part body is the raw output of compressData: the ASCII "zsize=…;"
						// prefix followed by the deflate bytes. It is not text, which is why write
						// is used here and writeBytes elsewhere.
						wr.write(_compressedData);
						wr.writeBytes("\r\n");
						wr.writeBytes("--oxa2tecfd871mv2nllhk3jnqerzgz6p71mc44pxp--\r\n");
						wr.flush();
						wr.close();
						
						// Sends the request and waits for the status. getInputStream throws an
						// IOException for an error status, so HTTP failures end in the IOException
						// branch. A successful response is read to the end and then discarded.
						con.getResponseCode();
						BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
						String inputLine;
						StringBuffer response = new StringBuffer();

						while ((inputLine = in.readLine()) != null)
						{
							response.append(inputLine);
						}
						in.close();
						Log.w("TUTO_STATSTRACKER", "Success");
					}
					catch (MalformedURLException e)
					{
						Log.w("TUTO_STATSTRACKER", "MalformedURLException: " + e.getMessage());
					}
					catch (IOException e)
					{
						Log.w("TUTO_STATSTRACKER", "IOException: " + e.getMessage());
					}
					catch (Exception e)
					{
						Log.w("TUTO_STATSTRACKER", "Exception: " + e.getMessage());
					}
					finally
					{
						// Closes the connection's streams and socket whether the post succeeded or not.
						if(con != null) con.disconnect();
					}
			    }
			});
			_thread.setPriority(Thread.MIN_PRIORITY);
			_thread.start();
		}
	}
	
	/**
	 * Formats the current time in the device's default zone with no offset, as year-month-day, a
	 * literal T, then hours:minutes:seconds. Each call builds its own formatter, so no formatter
	 * is shared between threads.
	 */
	private static String getDate()
	{
		Date _date = new Date();
		SimpleDateFormat _date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return _date_format.format(_date);
	}
	
	// Deflates the data into a 100 byte buffer, doubled until all of it fits, and prefixes it with
	// "zsize=<buffer length>;"
	private static byte[] compressData(String _data)
	{
        byte[] result = null;
        try
		{
			byte[] _input = _data.getBytes("UTF-8");
			
			byte[] _compressed_data = new byte[100];
				
			Deflater _compresser = new Deflater();
	        _compresser.setInput(_input);
	        _compresser.finish();
	        // Writes at most 100 bytes into the buffer and returns how many it wrote; the rest goes
	        // into a buffer of twice the size, until the deflater has written all of it.
	        int _compressedDataLength = _compresser.deflate(_compressed_data);
	        while (!_compresser.finished()) {
	        	// Worked example for a record that deflates to 250 bytes: the first call writes
	        	// 100 bytes. The buffer grows to 200 and the next call writes 100 at offset 100.
	        	// It grows to 400, and the last call writes 50 at offset 200, for a total of 250.
	        	// The prefix is then "zsize=400;".
	        	_compressed_data = Arrays.copyOf(_compressed_data, _compressed_data.length * 2);
	        	_compressedDataLength += _compresser.deflate(_compressed_data, _compressedDataLength, _compressed_data.length - _compressedDataLength);
	        }
	        // Frees the deflater's native memory; the deflater cannot be used after this.
	        _compresser.end();
	        
	        // The prefix is "zsize=100;" unless the buffer had to grow.
	        byte[] _prefix_data = ("zsize=" + String.valueOf(_compressed_data.length) + ";").getBytes("UTF-8");
	        // Only the bytes the deflater wrote are copied, so the unused tail of the buffer is
	        // dropped.
	        result = new byte[_prefix_data.length + _compressedDataLength];
	        System.arraycopy(_prefix_data, 0, result, 0, _prefix_data.length);
	        System.arraycopy(_compressed_data, 0, result, _prefix_data.length, _compressedDataLength);
		}
		catch (UnsupportedEncodingException e)
		{
			Log.w("TUTO_STATSTRACKER", "UnsupportedEncodingException: " + e.getMessage());
		}
        
        // Null only when UTF-8 encoding fails, which TrackEvent treats as "send nothing".
        return (result);
    }
}
