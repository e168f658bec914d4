/*
 * Downloads an XML config in the background and then, on the UI thread, uses it to decide on an
 * app update notification. doInBackground fetches and parses the document and keeps the elements
 * with the requested tag in node_list. onPostExecute reads the update URLs and version from those
 * elements and hands them, with context and intent, to NotificationReceiver. The caller sets
 * context and intent before executing, and passes the URL, tag name and action as three
 * parameters.
 */
package com.seltevel.ane.AirSelteVel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadConfigAsync extends AsyncTask<String, String, String> {
	/**
	 * Only passed through to NotificationReceiver, so both must be assigned before execute.
	 */
	public Context context = null;
	public Intent intent = null;
	private NodeList node_list = null;
	/**
	 * Written on the background thread and read in onPostExecute to pick what to do with the
	 * parsed nodes.
	 */
	private String action = null;
	
	@Override
	protected String doInBackground(String... params) {
		
		String _url = params[0];
		String _node = params[1];
		action = params[2];
		String _tag = null;
		
		// With no URL, action becomes empty, so onPostExecute takes its default branch and shows
		// nothing.
		if(_url == null)
		{
			Log.d("AirSelteVel::ReadConfigAsync", "URL is null");
			action = "";
			_tag = "";
		}
		else
		{
			// Null when the download or parse fails; every value lookup in onPostExecute then
			// yields null.
			node_list = readXMLNodes(_url, _node);
			_tag = "Start onPostExecute";
		}

		return _tag;
	}
	
	@Override
	protected void onPostExecute(String tag) {
		super.onPostExecute(tag);
		
		String _market_url;
		String _web_url;
		String _version;
		
		switch(action)
		{
		case "notification_app_update":
			// Amazon devices read the amazon-prefixed tags instead of the android ones from the
			// same app_update element.
			if(!isAmazon())
			{
				_market_url = getNotificationValue(node_list, "app_update", "androidmarketurl");
				_web_url = getNotificationValue(node_list, "app_update", "androidweburl");
				_version = getNotificationValue(node_list, "app_update", "androidversion");
			}
			else
			{
				_market_url = getNotificationValue(node_list, "app_update", "amazonmarketurl");
				_web_url = getNotificationValue(node_list, "app_update", "amazonweburl");
				_version = getNotificationValue(node_list, "app_update", "amazonversion");
			}	
			NotificationReceiver.tryShowNotificationAppUpdate(context, intent, _market_url, _web_url, _version);
			break;
		default:
			Log.d("AirSelteVel::ReadConfigAsync", "onPostExecute default value");
			break;
		}
		
	}
	
	private static NodeList readXMLNodes(String _config_url, String _nodes)
	{
		NodeList _node_list = null;
		
		try
		{
			URL _url = new URL(_config_url);
			URLConnection _connection = _url.openConnection();

			InputStream _input_stream = _connection.getInputStream();
			// parseXML returns null on a parse error, so getDocumentElement then throws and the
			// general catch leaves the result null.
			Document _document = parseXML(_input_stream);
			_input_stream.close();

			Node _node = _document.getDocumentElement();
			_node.normalize();
			// Collects every element with this tag anywhere in the document, in document order,
			// not only direct children of the root.
			_node_list = _document.getElementsByTagName(_nodes);
		}
		catch(UnknownHostException e) {
			Log.d("AirSelteVel::ReadConfigAsync", "Error unknown host");
			e.printStackTrace();
		}
		catch(Exception e)
		{
			Log.d("AirSelteVel::ReadConfigAsync", "Error while reading config xml");
			Log.d("AirSelteVel::ReadConfigAsync", "Error type: " + e);
			e.printStackTrace();
		}
		
		return _node_list;
	}
	
	private static Document parseXML(InputStream _stream)
	{
		Document _document = null;
		
		try
		{
			DocumentBuilderFactory _doc_builder_factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder _doc_builder = _doc_builder_factory.newDocumentBuilder();
			_document = _doc_builder.parse(_stream);
		}
		catch(Exception e)
		{
			Log.d("AirSelteVel::ReadConfigAsync", "Error while parsing config xml");
			e.printStackTrace();
		}

		return _document;
	}
	
	public static String getNotificationValue(NodeList _node_list, String _notification_keyword, String _tag_name)
	{
		String _value = null;
		
		if(_node_list != null && _notification_keyword != null && _tag_name != null)
		{
			for (int i = 0; i < _node_list.getLength(); i++) 
			{
				Node _node = _node_list.item(i);
				if (_node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element _element = (Element) _node;
					// getAttribute gives an empty string for a missing attribute, so elements
					// without a keyword never match.
					if(_notification_keyword.equals(_element.getAttribute("keyword"))
							&& _element.getElementsByTagName(_tag_name).item(0) != null)
					{
						// The loop does not stop at a match, so when several elements carry the
						// keyword, the value from the last one that has the tag wins.
						_value = _element.getElementsByTagName(_tag_name).item(0).getTextContent();
					}
				}
	   		}
		}
		
		return _value;
	}
	
	/**
	 * Exact, case-sensitive comparison of the device manufacturer with Amazon.
	 */
	private static Boolean isAmazon()
	{
		String _manufacturer = Build.MANUFACTURER;
		return _manufacturer.equals("Amazon") ? true : false;
	}
}
