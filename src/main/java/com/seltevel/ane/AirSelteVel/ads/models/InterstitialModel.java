/*
 * Builds an interstitial ad model in its constructor: inherited fields get the context, VAST
 * model, speed limit, tracker and both click-through links, then an image media file is picked
 * from the VAST media files.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

/**
 * An interstitial ad: its links and tracker from the VAST model, and the image picked for the
 * connection speed and screen, cached to a local file.
 */
public class InterstitialModel extends AdBaseModel
{
	public InterstitialModel(Context _context, VASTModel _vast_model, int _connection_speed_limit)
	{
		context = _context;
		VAST_Model = _vast_model;
		connection_speed_limit = _connection_speed_limit;

		tracker = _vast_model.getEventTracker();
		click_through = _vast_model.getClickThroughLink();
		click_through_alternative = _vast_model.getClickThroughAlternativeLink();

		media_file_image = getImageMedia(_vast_model.getMediaFiles(), _context.getResources().getDisplayMetrics(), _vast_model.getSpeedTestLink(), _vast_model.getSpeedTestSize());
		// Runs after the image is picked, since it caches media_file_image under the
		// "Interstitial" name.
		file_dir_image = cacheFile(_context, media_file_image, "Interstitial");
	}
}
