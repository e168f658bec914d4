/*
 * Reads "app_config.xml" from the app's assets, parses it into a DOM document, and pulls text out
 * of its "settings" elements. Each public getter re-reads and re-parses the whole file through
 * readXMLNodes and StringToDocument, then scans every "settings" element for the first child with
 * the requested tag. A failure at any step leaves the node list null, so the getters fall back to
 * "".
 */
package com.seltevel.ane.AirSelteVel.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AppConfigReader {

	/**
	 * Returns "" when no production_app_id is present or the file cannot be read. If several
	 * settings elements hold one, the last one wins.
	 */
	public static String GetAppProductionID(Context _context){
		String _value = "";
		NodeList _settings = AppConfigReader.readXMLNodes(_context, "settings");
		
		for (int i = 0; _settings != null && i < _settings.getLength(); i++) {
			 Node _node = _settings.item(i);

			 if (_node.getNodeType() == Node.ELEMENT_NODE) {
	            Element _element = (Element) _node;

	            if(_element.getElementsByTagName("production_app_id").item(0) != null)
					_value = _element.getElementsByTagName("production_app_id").item(0).getTextContent();
			 }
		}
		
		return _value;
	}
	
	/**
	 * Works like GetAppProductionID but reads "app_version": it returns "" when the tag is absent
	 * or the file fails to load, and the last matching settings element wins.
	 */
	public static String GetAppVersion(Context _context){
		String _value = "";
		NodeList _settings = AppConfigReader.readXMLNodes(_context, "settings");
		
		for (int i = 0; _settings != null && i < _settings.getLength(); i++) {
			 Node _node = _settings.item(i);

			 if (_node.getNodeType() == Node.ELEMENT_NODE) {
	            Element _element = (Element) _node;

	            if(_element.getElementsByTagName("app_version").item(0) != null)
					_value = _element.getElementsByTagName("app_version").item(0).getTextContent();
			 }
		}
		
		return _value;
	}

	/*
	 * Open an InputStream and read the xml contents
	 */
	private static NodeList readXMLNodes(Context _context, String _nodes){
		NodeList _node_list = null;
		
		try {

			InputStream _input_stream = _context.getAssets().open("app_config.xml");
			// The buffer is sized from available() and filled with a single read() call.
			int _size = _input_stream.available();
			byte[] _buffer = new byte[_size];
			_input_stream.read(_buffer);
			_input_stream.close();
			// The bytes are decoded with the platform default charset.
			String _app_config_contents = new String(_buffer);
			Document _document = StringToDocument(_app_config_contents);
			// If StringToDocument returned null, this call throws NullPointerException, which the
			// generic catch turns into a null result.
			_document.getDocumentElement().normalize();
			// getElementsByTagName matches elements at any depth, not only direct children of the
			// root.
			_node_list = _document.getElementsByTagName(_nodes);
		}
		catch (IOException e) {
			Log.d ("AirSelteVel::AppConfigReader", "IOException While reading config xml");
			Log.d ("AirSelteVel::AppConfigReader", "Error Type: " + e);
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.d ("AirSelteVel::AppConfigReader", "Exception while reading config xml");
			Log.d ("AirSelteVel::AppConfigReader", "Error type: " + e);
			e.printStackTrace();
		}
		
		return _node_list;
	}
	
	/*
	 * Converts an String XML to Document
	 */
	private static Document StringToDocument(String _data){
		DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder _builder;
		Document _document = null;
		
		try {
		    _builder = _factory.newDocumentBuilder();
		    _document = _builder.parse(new InputSource(new StringReader(_data)));
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		return _document;
	}
}
