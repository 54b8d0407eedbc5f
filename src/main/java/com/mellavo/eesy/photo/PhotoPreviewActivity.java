/*
 * Shows a full-screen preview of a photo file whose path comes from the launching intent, with
 * four share buttons that send the file plus the current event's hashtag to a general share,
 * Facebook, Twitter or Instagram. Each button press also logs an analytics event. eventOutput
 * stores the hashtag that every share uses. Image sizing waits until the container has been laid
 * out in onResume, because its measured size is only known then.
 */
package com.mellavo.eesy.photo;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DeviceUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoPreviewActivity extends FirebaseActivity implements View.OnClickListener {

    /**
     * Stays null until eventOutput runs; after that it is an empty string when no event was given.
     */
    private String eventHashTag;
    private String filePath;
    private ImageView imagePreview;

    @Override
    public void eventOutput(Event event) {
        if (event != null) {
            // A null event stores an empty string, so a later share passes "" rather than null.
            eventHashTag = event.hashtag;
        } else {
            eventHashTag = "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_photo_review);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupActionBar(true, getString(R.string.navigation_photo_preview));

        filePath = getIntent().getStringExtra("com.mellavo.eesylib.EXTRA_FILEPATH");
        // A missing or empty path closes the activity. finish() does not return, so the rest of
        // onCreate still runs and wires up the views.
        if (TextUtils.isEmpty(filePath)) {
            finish();
        }

        imagePreview = (ImageView) findViewById(R.id.preview);

        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_share_fb).setOnClickListener(this);
        findViewById(R.id.btn_share_ig).setOnClickListener(this);
        findViewById(R.id.btn_share_twitter).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final View container = findViewById(R.id.container_photo);
        // Before the first layout pass the measured width and height are zero. The listener
        // removes itself on its first callback, so each onResume sizes and loads the image once.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int containerWidth = container.getMeasuredWidth();
                final int containerHeight = container.getMeasuredHeight();

                // Only the height of this 1080 by 1440 rectangle centred on the container is used,
                // and it is always 1440. For example, a 1080x1920 container has its centre at
                // (540, 960), giving top 240 and bottom 1680, a height of 1440.
                Point point = new Point(containerWidth / 2, containerHeight / 2);
                int left = point.x - 540;
                int top = point.y - 720;
                int right = point.x + 540;
                int bottom = point.y + 720;
                Rect imageBounds = new Rect(left, top, right, bottom);

                ViewGroup.LayoutParams lp = imagePreview.getLayoutParams();
                // The width follows the container, while the height is a fixed 1440 pixels
                // whatever the screen size.
                lp.width = containerWidth;
                lp.height = imageBounds.height();
                imagePreview.setLayoutParams(lp);

                // Picasso loads and decodes the file asynchronously and sets the bitmap once it is
                // ready.
                Picasso.with(PhotoPreviewActivity.this)
                        .load(new File(filePath))
                        .into(imagePreview);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the image here drops the view's reference to the decoded bitmap before the
        // activity is destroyed.
        imagePreview.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_share) {
            // Passes -1 instead of one of the VIA_ constants, so no specific target app is
            // requested.
            AppUtils.shareImage(PhotoPreviewActivity.this, filePath, eventHashTag, -1);
            AnalyticsUtils.sendEvent("share_photo", "sns_app", PreferencesWrapper.getEventCode(this) + "_others");

        } else if (id == R.id.btn_share_fb) {
            // The native Facebook dialog is used only when the SDK can show photo content and the
            // device is online. Otherwise the generic share is aimed at Facebook, and the
            // analytics event is sent in both cases.
            if (ShareDialog.canShow(SharePhotoContent.class) && DeviceUtils.isOnline(PhotoPreviewActivity.this)) {
                AppUtils.shareNativeFb(PhotoPreviewActivity.this, filePath, eventHashTag);
            } else {
                AppUtils.shareImage(PhotoPreviewActivity.this, filePath, eventHashTag, AppUtils.VIA_FB);
            }
            AnalyticsUtils.sendEvent("share_photo", "sns_app", PreferencesWrapper.getEventCode(this) + "_facebook");

        } else if (id == R.id.btn_share_twitter) {
            AppUtils.shareImage(PhotoPreviewActivity.this, filePath, eventHashTag, AppUtils.VIA_TWITTER);
            AnalyticsUtils.sendEvent("share_photo", "sns_app", PreferencesWrapper.getEventCode(this) + "_twitter");

        } else if (id == R.id.btn_share_ig) {
            AppUtils.shareImage(PhotoPreviewActivity.this, filePath, eventHashTag, AppUtils.VIA_INSTAGRAM);
            AnalyticsUtils.sendEvent("share_photo", "sns_app", PreferencesWrapper.getEventCode(this) + "_instagram");
        }
    }

    @Override
    public boolean listenToEvent() {
        return true;
    }
}
