/*
 * Opens a geo: URI that queries the percent-encoded address through an intent chooser, letting any
 * map app handle it. A null or empty address does nothing.
 */
package com.mellavo.eesy.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mellavo.eesylib.util.Utils;

import java.util.Locale;

public class MapUtils {

	public static void launchMap(Context context, String address) {
		if (!TextUtils.isEmpty(address)) {
			String encodedAddress;
			StringBuilder builder = new StringBuilder();
			builder.append(String.format(Locale.ENGLISH, "geo:0,0?q="));
			builder.append(Uri.encode(address, "UTF-8"));
			encodedAddress = builder.toString();
			Utils.launchIntentChooser(context, new Intent(Intent.ACTION_VIEW, Uri.parse(encodedAddress)));
		}
	}
}
