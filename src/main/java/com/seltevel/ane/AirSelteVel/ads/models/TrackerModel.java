/*
 * Keeps an ad's tracking events, each pairing an event name with a tracking URL. Callers add
 * impression, click and error links and look up a URL by event name. Lookups use exact string
 * matching, so callers pass one of these constants or a name already stored in the list.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.util.Log;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.TrackingEvent;

import java.util.ArrayList;

public class TrackerModel
{
	public static final String BASE_AD_IMPRESSION = "base_ad_impression";
	public static final String BASE_AD_CLICK = "base_ad_click";
	public static final String BASE_AD_ERROR = "base_ad_error";

	public static final String AD_INSTALL = "ad_install";
	public static final String AD_LOAD = "ad_loaded";

	public static final String AD_VIDEO_FULLSCREEN = "fullscreen";
	public static final String AD_VIDEO_MUTE = "mute";
	public static final String AD_VIDEO_PAUSE = "pause";
	public static final String AD_VIDEO_COMPLETED = "complete";
	public static final String AD_VIDEO_THIRD_QUARTILE = "thirdQuartile";
	public static final String AD_VIDEO_MIDPOINT = "midpoint";
	public static final String AD_VIDEO_FIRST_QUARTILE = "firstQuartile";
	public static final String AD_VIDEO_START = "start";

	private ArrayList<TrackingEvent> tracking_events;

	/**
	 * A null list becomes an empty one. Otherwise the list is kept by reference, so events added
	 * later also appear in the caller's list.
	 */
	public TrackerModel(ArrayList<TrackingEvent> _tracking_events)
	{
		tracking_events = _tracking_events;
		if (tracking_events == null)
		{
			tracking_events = new ArrayList<TrackingEvent>();
		}
	}

	/**
	 * Duplicates are allowed; getEventLink only ever returns the first link stored for an event
	 * name.
	 */
	public void addImpressionEvent(String _url)
	{
		TrackingEvent _event = new TrackingEvent();
		_event.setTrackingLink(_url);
		_event.setEvent(BASE_AD_IMPRESSION);

		tracking_events.add(_event);
	}

	public void addClickEvent(String _url)
	{
		TrackingEvent _event = new TrackingEvent();
		_event.setTrackingLink(_url);
		_event.setEvent(BASE_AD_CLICK);

		tracking_events.add(_event);
	}

	public void addErrorEvent(String _url)
	{
		TrackingEvent _event = new TrackingEvent();
		_event.setTrackingLink(_url);
		_event.setEvent(BASE_AD_ERROR);

		tracking_events.add(_event);
	}

	public void printAll()
	{
		for (int i = 0; i < tracking_events.size(); i++)
		{
			Log.d("TutoAds", "Event: " + tracking_events.get(i).getEvent() + " Link: " + tracking_events.get(i).getTrackingLink());
		}
	}

	/**
	 * Returns the first link whose event name equals the argument, or an empty string when none
	 * does. An event with a null name throws NullPointerException here.
	 */
	public String getEventLink(String _event)
	{
		for (int i = 0; i < tracking_events.size(); i++)
		{
			if (tracking_events.get(i).getEvent().equals(_event))
			{
				return tracking_events.get(i).getTrackingLink();
			}
		}
		return "";
	}
}
