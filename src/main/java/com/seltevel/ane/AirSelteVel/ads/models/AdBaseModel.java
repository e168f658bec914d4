/*
 * Chooses an image or video media file from a list and caches it on the device. getImageMedia and
 * getVideoMedia first time a download of a test link to rate the connection as "large" or "small".
 * They then keep the files of the wanted kind whose size attribute equals that rating, or the
 * other rating when none match, and pick the one whose height-to-width ratio is nearest the
 * screen's. cacheFile downloads a chosen file into the external cache under a random name and
 * returns its path. The public fields hold the ad state that the getters at the end return.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.MediaFile;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class AdBaseModel
{
	/**
	 * Alphabet for randomString: 62 characters, each drawn with equal chance per position.
	 */
	private static final String CHAR_SEQUENCE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/**
	 * These strings are matched exactly against MediaFile.getSize(), so a media file is only
	 * picked when its size attribute equals one of them.
	 */
	private static final String CONNECTION_HIGH = "original";
	private static final String CONNECTION_MEDIUM = "large";
	private static final String CONNECTION_SLOW = "small";

	public String click_through_alternative;
	public TrackerModel tracker;
	public VASTModel VAST_Model;
	public MediaFile media_file_video;
	public MediaFile media_file_image;
	public int video_duration;
	public String click_through;

	public String file_dir_video;
	public String file_dir_image;
	public Context context;

	// Measured speed in kbps above which the larger media files are preferred
	public int connection_speed_limit = 200;

	/**
	 * Each call runs a fresh speed-test download before filtering; returns null when no image
	 * carries either rating.
	 */
	public MediaFile getImageMedia(ArrayList<MediaFile> _media_list, DisplayMetrics _metrics, String _speed_link, long _package_size)
	{
		ArrayList<MediaFile> _image_list = new ArrayList<MediaFile>();
		String _speed = getConnectionSpeed(_speed_link, _package_size);

		// getConnectionSpeed returns only "large" or "small", so the default branch behaves like
		// the slow one.
		switch (_speed)
		{
			case CONNECTION_MEDIUM:
				_image_list = getImageMediaList(_media_list, CONNECTION_MEDIUM);
				if (_image_list.size() == 0)
				{
					_image_list = getImageMediaList(_media_list, CONNECTION_SLOW);
				}
				break;
			case CONNECTION_SLOW:
				_image_list = getImageMediaList(_media_list, CONNECTION_SLOW);
				if (_image_list.size() == 0)
				{
					_image_list = getImageMediaList(_media_list, CONNECTION_MEDIUM);
				}
				break;
			default:
				_image_list = getImageMediaList(_media_list, CONNECTION_SLOW);
				if (_image_list.size() == 0)
				{
					_image_list = getImageMediaList(_media_list, CONNECTION_MEDIUM);
				}
				break;
		}

		return selectMediaFile(_image_list, _metrics);
	}

	/**
	 * Same selection as getImageMedia but keeps video entries; returns null when no video matches
	 * either rating.
	 */
	public MediaFile getVideoMedia(ArrayList<MediaFile> _media_list, DisplayMetrics _metrics, String _speed_link, long _package_size)
	{
		ArrayList<MediaFile> _video_list = new ArrayList<MediaFile>();
		String _speed = getConnectionSpeed(_speed_link, _package_size);

		switch (_speed)
		{
			case CONNECTION_MEDIUM:
				_video_list = getVideoMediaList(_media_list, CONNECTION_MEDIUM);
				if (_video_list.size() == 0)
				{
					_video_list = getVideoMediaList(_media_list, CONNECTION_SLOW);
				}
				break;
			case CONNECTION_SLOW:
				_video_list = getVideoMediaList(_media_list, CONNECTION_SLOW);
				if (_video_list.size() == 0)
				{
					_video_list = getVideoMediaList(_media_list, CONNECTION_MEDIUM);
				}
				break;
			default:
				_video_list = getVideoMediaList(_media_list, CONNECTION_SLOW);
				if (_video_list.size() == 0)
				{
					_video_list = getVideoMediaList(_media_list, CONNECTION_MEDIUM);
				}
				break;
		}

		return selectMediaFile(_video_list, _metrics);
	}

	/**
	 * The comparison is case-sensitive, and a media file with a null size throws
	 * NullPointerException here.
	 */
	private ArrayList<MediaFile> getImageMediaList(ArrayList<MediaFile> _media_list, String _connection_speed)
	{
		ArrayList<MediaFile> _image_list = new ArrayList<MediaFile>();

		for (int i = 0; i < _media_list.size(); i++)
		{
			if (_media_list.get(i).isImage() && _media_list.get(i).getSize().equals(_connection_speed))
			{
				_image_list.add(_media_list.get(i));
			}
		}

		return _image_list;
	}

	private ArrayList<MediaFile> getVideoMediaList(ArrayList<MediaFile> _media_list, String _connection_speed)
	{
		ArrayList<MediaFile> _video_list = new ArrayList<MediaFile>();

		for (int i = 0; i < _media_list.size(); i++)
		{
			if (_media_list.get(i).isVideo() && _media_list.get(i).getSize().equals(_connection_speed))
			{
				_video_list.add(_media_list.get(i));
			}
		}

		return _video_list;
	}

	// Picks the media file whose aspect ratio is closest to the screen's
	private MediaFile selectMediaFile(ArrayList<MediaFile> _media_list, DisplayMetrics _metrics)
	{
		MediaFile _media = null;
		// Height over width, so a 1080x1920 portrait screen gives 1920/1080 = 1.778.
		float _aspect_ratio = (float) _metrics.heightPixels / (float) _metrics.widthPixels;
		// This starting value only survives when the list is empty, and then null is returned.
		float _aspect_diff = 10.0f;

		if (_media_list.size() > 0)
		{
			_aspect_diff = Math.abs(_aspect_ratio - ((float) _media_list.get(0).getHeight() / (float) _media_list.get(0).getWidth()));
			_media = _media_list.get(0);
		}

		for (int i = 0; i < _media_list.size(); i++)
		{
			float _diff = Math.abs(_aspect_ratio - ((float) _media_list.get(i).getHeight() / (float) _media_list.get(i).getWidth()));
			// Strict less-than keeps the earlier entry on ties. On that 1.778 screen, a 720x1280
			// file (ratio 1.778, diff 0) beats a 1280x720 file (ratio 0.5625, diff 1.215).
			if (_diff < _aspect_diff)
			{
				_aspect_diff = _diff;
				_media = _media_list.get(i);
			}
		}

		return _media;
	}

	/**
	 * Returns the absolute path of the written file, or null when the media or its link is missing
	 * or empty, the directory can't be made, the download fails, or the type is neither image nor
	 * video.
	 */
	public String cacheFile(Context _context, MediaFile _media_file, String _dir)
	{
		String _cached_path = null;

		if (_media_file != null && _media_file.getLinkToFile() != null && !_media_file.getLinkToFile().isEmpty())
		{
			// Files go under the app's external cache directory, in "Adolf/" followed by the
			// caller's subfolder name.
			File _directory = new File(_context.getExternalCacheDir(), "Adolf/" + _dir);
			if (!_directory.exists())
			{
				if (!_directory.mkdirs())
				{
					Log.d("TutoAds", "cacheFile: Unable to create directories for cache");
					return null;
				}
			}

			// The whole download is held in memory as one byte array before it is written, which
			// is why OutOfMemoryError is caught below.
			try (InputStream _input_stream = new URL(_media_file.getLinkToFile()).openStream())
			{
				byte[] _bytes = IOUtils.toByteArray(_input_stream);

				if (_media_file.isImage())
				{
					// A 15-character random name keeps repeated downloads of the same link from
					// overwriting each other, e.g. "Image_<15 chars>.png".
					return createFile(_directory + File.separator + "Image_" + randomString(15) + "." + _media_file.getImageExtension(), _bytes);
				}
				else if (_media_file.isVideo())
				{
					return createFile(_directory + File.separator + "Video_" + randomString(15) + "." + _media_file.getVideoExtension(), _bytes);
				}
			}
			catch (OutOfMemoryError e)
			{
				Log.d("TutoAds", "cacheFile: OutOfMemoryError");
			}
			catch (NumberFormatException e)
			{
				Log.d("TutoAds", "cacheFile: NumberFormatException");
			}
			catch (IOException e)
			{
				Log.d("TutoAds", "cacheFile: IOException");
			}
			catch (Exception e)
			{
				Log.d("TutoAds", "cacheFile: Exception");
			}

			// Reached after any caught exception, or when the type is neither image nor video; the
			// method then returns null.
			Log.d("TutoAds", "Invalid file type");
		}

		return _cached_path;
	}

	private String createFile(String _file_name, byte[] _bytes) throws IOException
	{
		File _resource = new File(_file_name);

		// Commons IO creates any missing parent directories and overwrites an existing file of the
		// same name.
		FileUtils.writeByteArrayToFile(_resource, _bytes);
		_resource.createNewFile();

		Log.d("TutoAds", "Cache success: " + _resource.getAbsolutePath());

		return _resource.getAbsolutePath();
	}

	private String randomString(int _length)
	{
		StringBuilder _builder = new StringBuilder(_length);
		for (int i = 0; i < _length; i++)
		{
			// Math.random() lies in [0, 1), so the index always falls in 0 to 61.
			_builder.append(CHAR_SEQUENCE.charAt((int) (Math.random() * CHAR_SEQUENCE.length())));
		}

		return _builder.toString();
	}

	// Downloads the test file and rates the connection as fast ("large") or slow ("small")
	private String getConnectionSpeed(String speed_link, long _package_size)
	{

		// If the download fails, the speed stays 1.0, which with the default limit of 200 rates
		// the connection "small".
		double _connection_speed = 1.0;
		long _time_diff = 0L;
		try (InputStream _input_stream = new URL(speed_link).openStream())
		{
			long _start_time = System.currentTimeMillis();
			IOUtils.toByteArray(_input_stream);
			long _end_time = System.currentTimeMillis();
			_time_diff = (_end_time - _start_time);
			// Bytes are divided by 1024 and then by seconds: 512000 bytes in 2000 ms gives 500 / 2
			// = 250, above 200, so "large". A download under one millisecond divides by zero and
			// yields Infinity, which also rates "large".
			_connection_speed = (_package_size / 1024.0) / (_time_diff / 1000.0);
		}
		catch (OutOfMemoryError e)
		{
			Log.d("TutoAds", "getConnectionSpeed: OutOfMemoryError");
		}
		catch (IOException e)
		{
			Log.d("TutoAds", "getConnectionSpeed: IOException");
		}
		catch (Exception e)
		{
			Log.d("TutoAds", "getConnectionSpeed: Exception");
		}

		Log.d("TutoAds", "Connection Speed: " + _connection_speed + " kbps");
		// Strictly greater, so a speed exactly equal to the limit rates "small".
		if (_connection_speed > connection_speed_limit)
		{
			return CONNECTION_MEDIUM;
		}
		else
		{
			return CONNECTION_SLOW;
		}
	}

	public String getVideoLink()
	{
		return file_dir_video;
	}

	public String getImageLink()
	{
		return file_dir_image;
	}

	public String getClickThroughLink()
	{
		return click_through;
	}

	public String getClickThroughAlternativeLink()
	{
		return click_through_alternative;
	}

	public int getVideoDuration()
	{
		return video_duration;
	}
}
