/*
 * Handles an install broadcast. onReceive reads settings from the bundled app_config.xml asset and
 * takes the "referrer" extra from the intent, storing it in default shared preferences under the
 * intent's component package. It adds the package name and version name and sends all of them with
 * the platform in a GET request on a background thread. It then reads this receiver's own
 * meta-data and, for each string value, instantiates the named BroadcastReceiver class and calls
 * its onReceive with the same context and intent. Config, referrer and package failures are logged
 * and leave the matching value null, so tracking and forwarding still proceed.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class InstallReceiver extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context _context, Intent _intent) {
		Log.d("AirSelteVel::InstallReceiver", "onReceive");
		
		// A null document, from a missing or unparsable asset, leaves build_version and
		// production_app_id null, so trackInstall omits both parameters.
		Document _document_data = readAppConfigData(_context);
		String _install_referer	= getReferer (_context, _intent);
		
		String _bundle_id = null, _build_version = null, _app_version = null, _production_app_id = null;
		try {
			PackageInfo _package_info = _context.getPackageManager().getPackageInfo(_context.getPackageName(),PackageManager.GET_META_DATA);
			_bundle_id					= _package_info.packageName;
			_app_version				= _package_info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("AirSelteVel::InstallReceiver", "Init::NameNotFoundException");
			e.printStackTrace();
		}
		
		String _platform = null;
		// The platform is "amazon" only when Build.MANUFACTURER equals "Amazon" exactly, case
		// included; otherwise it is "android".
		_platform 		= (!isAmazon()) ? "android" : "amazon";
		
		if (_document_data != null) {
			// getNodeValue returns "" rather than null when the element is missing, so a config
			// without build_version still adds a version parameter with an empty value.
			_build_version  	= getNodeValue(_document_data, "settings", "build_version");
			_production_app_id  = getNodeValue(_document_data, "settings", "production_app_id");
		}
		
		// trackInstall returns at once because the request runs on its own thread, so the
		// forwarding below does not wait for it.
		trackInstall(_bundle_id, _platform, _install_referer, _build_version, _app_version, _production_app_id);
		
		// Forward the install broadcast to the receivers listed in this receiver's meta-data
		try {
			PackageManager pm = _context.getPackageManager();
			// Meta-data is read from the manifest entry of this receiver, found by its fully
			// qualified class name, so this string must match the declared receiver.
			ComponentName cn = new ComponentName(_context, "com.seltevel.ane.AirSelteVel.receivers.InstallReceiver");
			Bundle bundle = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA).metaData;
			if (bundle != null) {
				// A runtime exception from one target, such as a ClassCastException for a class
				// that is not a BroadcastReceiver, ends the loop through the outer catch, so the
				// remaining targets are skipped.
				for (String key : bundle.keySet()) {
					String value = bundle.getString(key);
					sendBroadcastToReceiver(_context, _intent, value);
				}
			}
		} catch (Exception e) {
			Log.d("AirSelteVel::InstallReceiver", "Exception at passing install referrers");
			e.printStackTrace();
		}
		
		
	}
	
	private void sendBroadcastToReceiver(Context _context, Intent _intent, String _class_name) {
		// The value names a receiver class of the app, which no installed package is named after,
		// so only a value that is no string (null) is skipped; a class not found is logged.
		if (_class_name != null) {
			BroadcastReceiver br = null;
			try {
				// The target needs an accessible no-argument constructor; otherwise newInstance
				// throws one of the exceptions caught below.
				br = (BroadcastReceiver) Class.forName(_class_name).newInstance();
				br.onReceive(_context, _intent);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Returns true when the package manager knows targetPackage, and false on
	 * NameNotFoundException.
	 */
	public boolean packageExists(Context _context, String targetPackage){
	      PackageManager pm=null;
	      pm=_context.getPackageManager();
	      try {
	          pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
	      } catch (PackageManager.NameNotFoundException e) {
	          return false;
	      }
	      return true;
	}
	
	private String getReferer (Context _context, Intent _intent) {
		String _ref = null;
		try {
			// Without an explicit component, getComponent returns null and getPackageName throws.
			// The catch then sets the referrer to null, and nothing is stored.
			String _app_package = safedk_Intent_getComponent_915b5744a6fceadf82691a04cbcfc509(_intent).getPackageName();
			_ref = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(_intent, "referrer");
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
			// apply updates memory at once and writes to disk in the background, so onReceive does
			// not wait on storage.
			pref.edit().putString(_app_package, _ref).apply();
		} catch (Exception e) {
			e.printStackTrace();
			_ref = null;
		}
		
		return _ref;
	}
	
	/**
	 * Scans every element named _parent_node in document order and returns the text of the first
	 * direct child element named _item_node; deeper descendants are not searched. Example: for
	 * <settings><build_version>12</build_version></settings>, the call (doc, "settings",
	 * "build_version") returns "12".
	 */
	private String getNodeValue(Document _data, String _parent_node, String _item_node) {
		NodeList _node_list = _data.getElementsByTagName(_parent_node);
		for (int i=0; i<_node_list.getLength(); i++) {
            NodeList _child_node_list = _node_list.item(i).getChildNodes();
            for (int j=0; j<_child_node_list.getLength(); j++) {
            	Node _child_node = _child_node_list.item(j);
            	if (_child_node.getNodeType() == Node.ELEMENT_NODE) {
                    Element _element = (Element)_child_node;
                    
                    String _node_name = _element.getNodeName();
                    if (_node_name.equals(_item_node)) {
                    	return _element.getTextContent();
                    }
            	}
            }
        }
		
		return "";
	}
	
	private Document readAppConfigData(Context _context){
		Document _doc;
		try {
			InputStream _input_stream = _context.getAssets().open("app_config.xml");

		    // The buffer is sized from available() and filled by a single read of the asset.
		    int size = _input_stream.available();

		    byte[] buffer = new byte[size];
		    _input_stream.read(buffer);
		    _input_stream.close();

			// The bytes are decoded with the platform default charset.
			String _app_config_xml = new String(buffer);
		    
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder builder =  factory.newDocumentBuilder();
		    
		    _doc = builder.parse(new InputSource(new StringReader(_app_config_xml)));

		    return _doc;
		} catch (ParserConfigurationException e) {
			Log.d("AirSelteVel::InstallReceiver", "readAppConfigData::ParserConfigurationException");
			e.printStackTrace();
		} catch (SAXException e) {
			Log.d("AirSelteVel::InstallReceiver", "readAppConfigData::SAXException");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Log.d("AirSelteVel::InstallReceiver", "readAppConfigData::File Not Found Exception: app_config.xml not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("AirSelteVel::InstallReceiver", "readAppConfigData::IO Exception");
			e.printStackTrace();
		}
		
		// Any caught failure ends here, and onReceive treats the null as having no config.
		return null;
	}
	
	private void trackInstall(String _bundle_id, String _platform, String _referer, String _build_version, String _app_version, String _production_app_id) {
		// The versions, the app id and the referrer are URL-encoded; the package name and platform
		// are appended as they are. A null referrer sends the literal ref=null. Example:
		// id=com.a.b&platform=android&app_version=1.0&ref=utm_source%3Dx.
		String _base_url   = "http://tracker.example/v1/install?";
		_base_url += "id=" + _bundle_id; 
		if (_platform != null) {
			_base_url += "&platform=" + _platform;
		}
		if (_build_version != null) {
			_base_url += "&version=" + Uri.encode(_build_version);			
		}
		if (_app_version != null) {
			_base_url += "&app_version=" + Uri.encode(_app_version);			
		}
		if (_production_app_id != null) {
			_base_url += "&production_app_id=" + Uri.encode(_production_app_id);			
		}
		if (_referer != null) {
			try {
				_base_url += "&ref=" + URLEncoder.encode(_referer, "utf-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the ref parameter is left out entirely rather than sent as
				// null.
				Log.d("AirSelteVel::InstallReceiver", "trackInstall::UnsupportedEncodingException");
				e.printStackTrace();
			}
		} else {
			_base_url += "&ref=null";
		}
		
		final String _final_url = _base_url;
		
		Log.d("TutoAds", "_final_url: "+_final_url);
		// The request runs off the broadcast's thread, because onReceive runs on the main thread
		// by default, where network calls are rejected.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					URL url;
					HttpURLConnection con;
					try {
						url = new URL(_final_url);
						con = (HttpURLConnection) url.openConnection();
						con.setRequestMethod("GET");
						// The response code is read only to make the request complete. The body
						// and status are ignored; disconnect closes the body and the socket.
						con.getResponseCode();
						con.disconnect();
					} catch (MalformedURLException e) {
						Log.d("AirSelteVel::InstallReceiver", "trackInstall::MalformedURLException: "+e.getMessage());
						e.printStackTrace();
					} catch (IOException e) {
						Log.d("AirSelteVel::InstallReceiver", "trackInstall::IOException: "+e.getMessage());
						e.printStackTrace();
					}
				} catch (Exception e) {
					Log.d("AirSelteVel::InstallReceiver", "trackInstall::Exception: "+e.getMessage());
					e.printStackTrace();
				}
			}
		};
		
		// The thread runs at lowest priority and is never joined, so onReceive can return before
		// the request completes.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
	
	private static Boolean isAmazon(){
		return Build.MANUFACTURER.equals("Amazon")  ? true : false;
	}

	/**
	 * A null intent yields DexBridge's empty ComponentName instead of throwing here; a non-null
	 * intent without a component still returns null.
	 */
	public static ComponentName safedk_Intent_getComponent_915b5744a6fceadf82691a04cbcfc509(Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getComponent()Landroid/content/ComponentName;");
		if (intent == null) {
			return (ComponentName) DexBridge.generateEmptyObject("Landroid/content/ComponentName;");
		}
		return intent.getComponent();
	}

	/**
	 * The same null-intent fallback applies; otherwise this returns the named extra, or null when
	 * the extra is absent.
	 */
	public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent intent, String name) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
		if (intent == null) {
			return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
		}
		return intent.getStringExtra(name);
	}
}
