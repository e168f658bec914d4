/*
 * Turns a parsed VAST XML document into an ad model: the constructor first checks for a no-fill
 * response, and only if there is none does it gather tracking events, build a TrackerModel from
 * them plus the error, click and impression links, then read the speed test data, click-through
 * links and media files. All reads search the DOM with getElementsByTagName, which matches
 * descendants at any depth and is case-sensitive. When the response is a no-fill, the lists,
 * tracker and links stay null and only failedToFill reports true. The text getters re-query the
 * stored document on each call.
 */
package com.seltevel.ane.AirSelteVel.ads.models.VAST;

import android.util.Log;

import com.seltevel.ane.AirSelteVel.ads.models.TrackerModel;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VASTModel
{
	/**
	 * Null when the response was a no-fill; otherwise one entry per MediaFile element, in document
	 * order.
	 */
	private ArrayList<MediaFile> media_files;
	/**
	 * Filled before the tracker is built, because the TrackerModel constructor receives this list.
	 */
	private ArrayList<TrackingEvent> tracking_events;
	private Document data;
	/**
	 * Set only by noFillCheck; stays false for a filled ad.
	 */
	private boolean error;
	private String click_through;
	private String click_through_alternative;
	private TrackerModel tracker;
	private String speed_test_link;
	/**
	 * Zero when the response was a no-fill, since setSpeedTestLink never runs then.
	 */
	private long speed_test_package_size;
	
	public VASTModel(Document _data)
	{
		data = _data;
		// Nothing below runs for a no-fill, so callers must check failedToFill before using the
		// getters that return collections or the tracker.
		if(!noFillCheck())
		{
			media_files = new ArrayList<MediaFile>();
			tracking_events = new ArrayList<TrackingEvent>();
			setTrackingEvents();
			// setTrackingEvents must run first, or the tracker would get an empty list.
			tracker = new TrackerModel(tracking_events);
			tracker.addErrorEvent(getErrorLink());
			tracker.addClickEvent(getClickLink());
			tracker.addImpressionEvent(getImpressionLink());
			tracker.printAll();
			setSpeedTestLink();
			setClickThroughLinks();
			setMediaFiles();
		}
	}
	
	// Reads the speed test link and package size from the InLine element; the size is 102400 bytes
	// when the element gives none
	private void setSpeedTestLink()
	{
		String _inline_el = "InLine";
		NodeList _node_list = data.getElementsByTagName(_inline_el);
		for (int i = 0; i < _node_list.getLength(); i++) 
		{
			Node _node = _node_list.item(i);
		    if (_node.getNodeType() == Node.ELEMENT_NODE) 
		    {
		        Element _elements = (Element)_node;
		        
		        Log.d("TutoAds", "_elements.getAttribute(size)1: " + _elements.getAttribute("size"));
		        // The default is reassigned for each InLine element, so the last InLine decides
		        // the value; for example size="5000" gives 5000, and size="abc" falls back to
		        // 102400 after the parse fails.
		        speed_test_package_size = 102400;
		        if(_elements.getAttribute("size") != "")
		        {
		        	try {
		        		Log.d("TutoAds", "_elements.getAttribute(size): " + _elements.getAttribute("size"));
		        		Log.d("TutoAds", "Long.parseLong(_elements.getAttribute(size): " + Long.parseLong(_elements.getAttribute("size")));
			        	speed_test_package_size = Long.parseLong(_elements.getAttribute("size"));
		        	}
		        	catch(Exception ex)
		        	{
		        		Log.d("TutoAds", "Exception parsing speed package size");
		        	}
		        }
		        
		        // Only the first SpeedTest under this InLine is read, and its text is kept without
		        // trimming.
		        if(_elements.getElementsByTagName("SpeedTest").item(0) != null)
		        	speed_test_link = _elements.getElementsByTagName("SpeedTest").item(0).getTextContent();
		    }
		}
	}
	
	/**
	 * Returns true as soon as any VAST element contains an element named exactly "error"; the
	 * InLine "Error" link does not match because tag names are case-sensitive.
	 */
	private boolean noFillCheck()
	{
		String _vast_element = "VAST";
		String _error = "error";
		NodeList _node_list = data.getElementsByTagName(_vast_element);
		for (int i = 0; i < _node_list.getLength(); i++) 
		{
			Node _node = _node_list.item(i);
		    if (_node.getNodeType() == Node.ELEMENT_NODE) 
		    {
		        Element _elements = (Element)_node;
		        
		        if(_elements.getElementsByTagName(_error).item(0) != null)
		        {
		        	error = true;
		        	return true;
		        }
		    }
		}
		return false;
	}
	
	private void setTrackingEvents()
	{
		String _tracking_events_el = "TrackingEvents";
		String _tracking_event_el = "Tracking";
		NodeList _node_list = data.getElementsByTagName(_tracking_events_el);
		for (int i = 0; i < _node_list.getLength(); i++) 
		{
			Node _node = _node_list.item(i);
		    if (_node.getNodeType() == Node.ELEMENT_NODE) 
		    {
		    	Element _elements = (Element)_node;
		    	
		    	// Gathers every Tracking descendant of this TrackingEvents element; the event name
		    	// is set only when the attribute is present, and the link text is trimmed of
		    	// surrounding whitespace.
		    	for(int j=0; j < _elements.getElementsByTagName(_tracking_event_el).getLength(); j++)
		    	{
		    		Element _element = (Element) _elements.getElementsByTagName(_tracking_event_el).item(j);
		    		
		    		TrackingEvent _tracking_event = new TrackingEvent();
		    		
		    		if(_element.getAttribute("event") != "")
		    			_tracking_event.setEvent(_element.getAttribute("event"));

		    		_tracking_event.setTrackingLink(_element.getTextContent().trim());
		    		
		    		tracking_events.add(_tracking_event);
		    	}
		    }
		}
	}
	
	private void setMediaFiles()
	{
		String _media_file_el = "MediaFiles";
		String _media_file_sub_el = "MediaFile";
		NodeList _node_list = data.getElementsByTagName(_media_file_el);
		for (int i = 0; i < _node_list.getLength(); i++) 
		{
			Node _node = _node_list.item(i);
		    if (_node.getNodeType() == Node.ELEMENT_NODE) 
		    {
		    	Element _elements = (Element)_node;
		    	
		    	for(int j=0; j < _elements.getElementsByTagName(_media_file_sub_el).getLength(); j++)
		    	{
		    		Element _element = (Element) _elements.getElementsByTagName(_media_file_sub_el).item(j);
		    		
		    		MediaFile _media_file = new MediaFile();
		    		
		    		// Numeric attributes are parsed one by one, so a bad value such as
		    		// width="auto" only leaves that field unset and logs, while the rest of the
		    		// MediaFile is still filled.
		    		if(_element.getAttribute("id") != "")
		    		{
		    			try
		    			{
		    				_media_file.setId(Integer.parseInt(_element.getAttribute("id")));
		    			} catch(Exception e) { Log.d("TutoAds", "Exception parsing ID"); }
		    		}
		    			
		    		// Size is kept as the raw string, unlike the other numeric attributes.
		    		if(_element.getAttribute("size") != "")
		    			_media_file.setSize(_element.getAttribute("size"));
		    		
		    		if(_element.getAttribute("delivery") != "")
		    			_media_file.setDelivery(_element.getAttribute("delivery"));
		    		
		    		if(_element.getAttribute("type") != "")
		    			_media_file.setType(_element.getAttribute("type"));
		    		
		    		if(_element.getAttribute("duration") != "")
		    		{
		    			try
		    			{
		    				_media_file.setDuration(Integer.parseInt(_element.getAttribute("duration")));
		    			} catch(Exception e) { Log.d("TutoAds", "Exception parsing duration"); }
		    		}
		    		
		    		if(_element.getAttribute("bitrate") != "")
		    		{
		    			try
		    			{
		    				_media_file.setBitrate(Integer.parseInt(_element.getAttribute("bitrate")));
		    			} catch(Exception e) { Log.d("TutoAds", "Exception parsing bitrate"); }
		    		}
		    		
		    		if(_element.getAttribute("minBitrate") != "")
		    		{
		    			try
		    			{
		    				_media_file.setMinBitrate(Integer.parseInt(_element.getAttribute("minBitrate")));
		    			} catch(Exception e) { Log.d("TutoAds", "Exception parsing min_bitrate"); }
		    		}
		    		
		    		if(_element.getAttribute("maxBitrate") != "")
		    		{
		    			try
		    			{
		    				_media_file.setMaxBitrate(Integer.parseInt(_element.getAttribute("maxBitrate")));
		    			} catch(Exception e) { Log.d("TutoAds", "Exception parsing max_bitrate"); }
		    		}
		    		
		    		if(_element.getAttribute("width") != "")
		    		{
		    			try
		    			{
		    				_media_file.setWidth(Integer.parseInt(_element.getAttribute("width")));
		    			} catch(Exception e) { Log.d("TutoAds", "Exception parsing width"); }
		    		}

		    		if(_element.getAttribute("height") != "")
		    		{
		    			try
		    			{
		    				_media_file.setHeight(Integer.parseInt(_element.getAttribute("height")));
		    			} catch(Exception e) { Log.d("TutoAds", "Exception parsing height"); }
		    		}
		    		
		    		if(_element.getAttribute("scalable") != "")
		    		{
		    			try
		    			{
		    				// Boolean.parseBoolean does not throw: "true" in any case gives true
		    				// and any other text gives false, so this catch is never reached.
		    				_media_file.setScalable(Boolean.parseBoolean(_element.getAttribute("scalable")));
		    			} catch(Exception e) { Log.d("TutoAds", "Exception parsing scalable"); }
		    		}
		    		
		    		if(_element.getAttribute("maintainAspectRatio") != "")
		    		{
		    			try
		    			{
		    				_media_file.setMaintainAspectRatio(Boolean.parseBoolean(_element.getAttribute("maintainAspectRatio")));
		    			} catch(Exception e) { Log.d("TutoAds", "Exception parsing maintainAspectRatio"); }
		    		}
		    		
		    		if(_element.getAttribute("codec") != "")
		    		{
		    			try
		    			{
		    				_media_file.setCodec(Integer.parseInt(_element.getAttribute("codec")));
		    			} catch(Exception e) { Log.d("TutoAds", "Exception parsing codec"); }
		    		}
		    		
		    		// The media URL is the element's trimmed text content.
		    		_media_file.setLinkToFile(_element.getTextContent().trim());
		    		media_files.add(_media_file);
		    	}
		    }
		}
	}
	
	private void setClickThroughLinks()
	{
		String _video_clicks_el = "VideoClicks";
		String _click_through_el = "ClickThrough";
		String _click_through_alt_el = "ClickThroughAlternative";
		
		NodeList _node_list = data.getElementsByTagName(_video_clicks_el);
		// Each VideoClicks element overwrites the links, so the last one that has a ClickThrough
		// (or ClickThroughAlternative) wins; the text is stored untrimmed.
		for (int i = 0; i < _node_list.getLength(); i++) 
		{
			Node _node = _node_list.item(i);
		    if (_node.getNodeType() == Node.ELEMENT_NODE) 
		    { 
		        Element _elements = (Element)_node;
		        
		        if(_elements.getElementsByTagName(_click_through_el).item(0) != null)
		        	click_through = _elements.getElementsByTagName(_click_through_el).item(0).getTextContent();
		        
		        if(_elements.getElementsByTagName(_click_through_alt_el).item(0) != null)
		        	click_through_alternative = _elements.getElementsByTagName(_click_through_alt_el).item(0).getTextContent();
		    }
		}
	}
	
	public String getClickThroughLink()
	{
		return click_through;
	}
	
	public String getClickThroughAlternativeLink()
	{
		return click_through_alternative;
	}
	
	public ArrayList<MediaFile> getMediaFiles()
	{
		return media_files;
	}
	
	public ArrayList<TrackingEvent> getTrackingEvents()
	{
		return tracking_events;
	}
	
	public boolean failedToFill()
	{
		return error;
	}
	
	/**
	 * getAdTitle and the three link getters below take the first match found by getNodeValue, or
	 * null if there is none.
	 */
	public String getAdTitle()
	{
		return getNodeValue("InLine", "AdTitle");
	}
	
	public String getSpeedTestLink()
	{
		return speed_test_link;
	}
	
	public long getSpeedTestSize()
	{
		return speed_test_package_size;
	}
	
	public String getErrorLink()
	{
		return getNodeValue("InLine", "Error");
	}
	
	public String getImpressionLink()
	{
		return getNodeValue("InLine", "Impression");
	}
	
	public String getClickLink()
	{
		return getNodeValue("VideoClicks", "ClickTracking");
	}
	
	public TrackerModel getEventTracker()
	{
		return tracker;
	}
	
	// HELPERS
	private String getNodeValue(String _parent_node, String _node_name)
	{
		NodeList _node_list = data.getElementsByTagName(_parent_node);
		for (int i = 0; i < _node_list.getLength(); i++) 
		{
			Node _node = _node_list.item(i);
		    if (_node.getNodeType() == Node.ELEMENT_NODE) 
		    { 
		    	Element _element = (Element)_node;
		    	if(_element.getElementsByTagName(_node_name).item(0) != null)
		    		return _element.getElementsByTagName(_node_name).item(0).getTextContent();
		    	
		    }
		}
		
		return null;
	}
	
	/**
	 * Serializes every node into the same writer without an XML declaration, so the result is the
	 * nodes' markup joined with no separator.
	 */
	private static String nodeListToString(NodeList nodes) throws TransformerException 
	{
		DOMSource source = new DOMSource();
		StringWriter stringWriter = new StringWriter();
		StreamResult xmlOutput = new StreamResult(stringWriter);
	    TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer transformer = tf.newTransformer();
	    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	    for (int i = 0; i < nodes.getLength(); i++) 
	    {
	        source.setNode(nodes.item(i));
	        transformer.transform(source, xmlOutput);
	    }
	    return stringWriter.toString();
	}
}
