/*
 * Holds the attributes of one media file entry and its download link, filled in through setters.
 * isImage and isVideo derive the kind of media from the type string, and the extension getters
 * take the part after "image/" or "video/", e.g. "mp4" from "video/mp4".
 */
package com.seltevel.ane.AirSelteVel.ads.models.VAST;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaFile
{
	private int id;
	/**
	 * AdBaseModel compares this with "large" or "small" to choose files for the measured
	 * connection.
	 */
	private String size;
	private String delivery;
	private String type;
	private int duration;
	private int bitrate;
	private int min_bitrate;
	private int max_bitrate;
	private int width;
	private int height;
	private boolean scalable;
	private boolean maintain_aspect_ratio;
	private int codec;
	private String link_to_file;

	public void setId(int _id)
	{
		id = _id;
	}

	public void setSize(String _size)
	{
		size = _size;
	}

	public void setDelivery(String _delivery)
	{
		delivery = _delivery;
	}

	public void setType(String _type)
	{
		type = _type;
	}

	public void setDuration(int _duration)
	{
		duration = _duration;
	}

	public void setBitrate(int _bitrate)
	{
		bitrate = _bitrate;
	}

	public void setMinBitrate(int _min_bitrate)
	{
		min_bitrate = _min_bitrate;
	}

	public void setMaxBitrate(int _max_bitrate)
	{
		max_bitrate = _max_bitrate;
	}

	public void setWidth(int _width)
	{
		width = _width;
	}

	public void setHeight(int _height)
	{
		height = _height;
	}

	public void setScalable(boolean _scalable)
	{
		scalable = _scalable;
	}

	public void setMaintainAspectRatio(boolean _maintain_aspect_ratio)
	{
		maintain_aspect_ratio = _maintain_aspect_ratio;
	}

	public void setCodec(int _codec)
	{
		codec = _codec;
	}

	public void setLinkToFile(String _link_to_file)
	{
		link_to_file = _link_to_file;
	}

	public int getId()
	{
		return id;
	}

	public String getSize()
	{
		return size;
	}

	public String getDelivery()
	{
		return delivery;
	}

	public String getType()
	{
		return type;
	}

	public int getDuration()
	{
		return duration;
	}

	public int getBitrate()
	{
		return bitrate;
	}

	public int getMinBitrate()
	{
		return min_bitrate;
	}

	public int getMaxBitrate()
	{
		return max_bitrate;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public boolean getScalable()
	{
		return scalable;
	}

	public boolean getMaintainAspectRatio()
	{
		return maintain_aspect_ratio;
	}

	public int getCodec()
	{
		return codec;
	}

	public String getLinkToFile()
	{
		return link_to_file;
	}

	/**
	 * Leaves out size and duration.
	 */
	public String getDebugValues()
	{
		return "id: " + id + " delivery: " + delivery + " type: " + type + " bitrate: " + bitrate + " min_bitrate: " + min_bitrate
				+ " max_bitrate: " + max_bitrate + " width: " + width + " height: " + height + " scalable: " + scalable + " maintain_aspect_ratio: "
				+ maintain_aspect_ratio + " codec: " + codec + " link_to_file: " + link_to_file;
	}

	/**
	 * Substring test on the type, e.g. "image/png" is true; the type must be set first, or this
	 * throws NullPointerException.
	 */
	public boolean isImage()
	{
		return type.contains("image");
	}

	public boolean isVideo()
	{
		return type.contains("video");
	}

	/**
	 * The lookbehind returns the letters and digits right after "video/", so "video/mp4" gives
	 * "mp4". Returns null when there is no link, the type isn't video, or nothing follows the
	 * slash.
	 */
	public String getVideoExtension()
	{
		String _extension = null;
		if (link_to_file != null && isVideo())
		{
			Pattern _pattern = Pattern.compile("(?<=video\\/)[A-z0-9]+");
			Matcher _matcher = _pattern.matcher(type);
			if (_matcher.find())
			{
				_extension = _matcher.group(0);
			}
		}
		return _extension;
	}

	/**
	 * Same as getVideoExtension but after "image/", so "image/jpeg" gives "jpeg".
	 */
	public String getImageExtension()
	{
		String _extension = null;
		if (link_to_file != null && isImage())
		{
			Pattern _pattern = Pattern.compile("(?<=image\\/)[A-z0-9]+");
			Matcher _matcher = _pattern.matcher(type);
			if (_matcher.find())
			{
				_extension = _matcher.group(0);
			}
		}
		return _extension;
	}
}
