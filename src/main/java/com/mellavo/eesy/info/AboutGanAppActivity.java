/*
 * Shows the app's about screen: a version line, a support contact text and two buttons that open
 * social pages through ACTION_VIEW intents.
 */
package com.mellavo.eesy.info;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DeviceUtils;

public class AboutGanAppActivity extends FirebaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_app);
		setupActionBar(true, getString(R.string.navigation_about_ganapp));

		AnalyticsUtils.sendEvent("view_app_detail", "item_name", PreferencesWrapper.getEventCode(AboutGanAppActivity.this));

		((TextView)findViewById(R.id.tv_version)).setText(String.format(getString(R.string.app_version), "1.35"));
		TextView textView = (TextView)findViewById(R.id.tv_app_url);
		// A transparent highlight keeps a tap on this text from drawing a colored selection
		// background.
		textView.setHighlightColor(Color.TRANSPARENT);
		textView.setText("support@company.example");

		findViewById(R.id.btn_app_fb).setOnClickListener(this);
		findViewById(R.id.btn_app_ig).setOnClickListener(this);
	}

	@Override
	public boolean listenToEvent() {
		return false;
	}

	@Override
	public void eventOutput(Event event) {

	}

	@Override
	public void onClick(View v) {
		Uri uri = null;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The second button targets a specific app package and keeps a plain web address in uri as
		// the fallback; the first sets only a web address.
		switch (v.getId()) {
			case R.id.btn_app_fb:
				intent.setData(Uri.parse("http://www.facebook.com/sampleapp"));
				break;
			case R.id.btn_app_ig:
				intent.setData(Uri.parse("http://instagram.com/_u/sampleapp"));
				intent.setPackage("com.instagram.android");
				uri = Uri.parse("http://instagram.com/sampleapp");
				break;
		}

		// Launch the targeted intent when some activity can handle it; otherwise open uri instead,
		// for example the web page when the app package is not installed.
		if (DeviceUtils.isIntentAvailable(this, intent)) {
			startActivity(intent);
		}else {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
}
