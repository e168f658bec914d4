/*
 * Holds one tracking event as two mutable strings, the event name and its link, set and read with
 * no checks; either stays null until set.
 */
package com.seltevel.ane.AirSelteVel.ads.models.VAST;

/**
 * One Tracking element of a VAST ad: the event name and the link to call when it happens.
 */
public class TrackingEvent
{
	private String event;
	private String tracking_link;

	public void setEvent(String _event)
	{
		event = _event;
	}

	public void setTrackingLink(String _tracking_link)
	{
		tracking_link = _tracking_link;
	}

	public String getEvent()
	{
		return event;
	}

	public String getTrackingLink()
	{
		return tracking_link;
	}
}
