/*
 * Support contact screen for a guide admin. The constructor pulls the guide id and product
 * identifier from the hosting Activity's intent, then onFinishInflate binds child views, fills the
 * header and queues a read of the guide bundle's manifest for a last-published time. Clicks on
 * email, phone and web each open a matching intent. Like the screen view itself, each action logs
 * an analytics event tagged with the global guide and owner ids.
 */
package com.sydato.android.admin.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydato.android.R;
import com.sydato.android.app.activity.WebViewActivity;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.BlurTransformation;
import com.sydato.android.util.CircleTransformation;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.Util1;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportView extends CoordinatorLayout {

    @BindView(R.id.avatar)
    ImageView avatar;

    @BindView(R.id.coverImage)
    ImageView cover;

    @BindView(R.id.name)
    TextView name;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.guideIdText)
    TextView guideIdText;

    @BindView(R.id.lastPublishedTimeText)
    TextView lastPublishedTimeText;

    @BindView(R.id.collapsingToolbarLayout)
    CollapsingToolbarLayout collapsingToolbarLayout;

    @BindView(R.id.otherHeader)
    View otherHeader;

    @BindView(R.id.phoneHeader)
    View phoneHeader;

    @BindView(R.id.phone)
    View phoneLayout;

    /**
     * Zero when the extras decode to no guide; it is shown in the guide id text, the email body
     * and the phone dialog message.
     */
    private int guideId;
    /**
     * Selects the guide bundle whose manifest.json is read for the last-published time; it is
     * empty when no guide is decoded and null when no extras were read.
     */
    private String productIdentifier;

    /**
     * Intent extras are read here, before onFinishInflate formats guideId into guideIdText; the
     * read is skipped in the layout editor preview.
     */
    public SupportView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            extractIntentExtras();
        }
    }

    /**
     * Reports the global guide and owner ids, not the guideId field read from the intent; the
     * hosting activity calls it on every resume.
     */
    public void trackSupportView(){
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("MobileAdminSupportView")
                .addProperty("guide_id", Long.valueOf(GlobalsUtil.GUIDE_ID))
                .addProperty("organization_id", Long.valueOf(GlobalsUtil.GUIDE_OWNER_ID))
                .build());
    }

    /**
     * Opens a chooser for a send intent addressed to the support mailbox, with guideId formatted
     * into the body. The action is logged as soon as the chooser starts, whether or not mail is
     * sent.
     */
    @OnClick
    public void emailClick() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
        emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.GUIDE_ID_SUPPORT), guideId));
        getContext().startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.SHARE_SEND_MAIL)));
        trackSupportAction("email");
    }

    @OnClick
    public void phoneClick() {
        // Without telephony, a snackbar is shown and nothing is logged. Otherwise a confirm dialog
        // names the guide id, and the dial intent starts only on CALL, which is also when the
        // phone action is logged.
        if(Util1.hasTelephony(getContext())){
            new AlertDialog.Builder(getContext())
                    .setMessage(String.format(getResources().getString(R.string.SUPPORT_PHONE_DIALOG_MESSAGE), guideId))
                    .setPositiveButton(R.string.CALL, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            // ACTION_DIAL puts the number in the dialer but leaves placing the
                            // call to the user.
                            String uri = "tel:" + getResources().getString(R.string.SUPPORT_PHONE_NUMBER);
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                            getContext().startActivity(intent);
                            trackSupportAction("phone");
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                    })
                    .show();
        }else{
            Snackbar.make(this, R.string.SHARE_NO_PHONE, Snackbar.LENGTH_LONG).show();
        }
    }

    @OnClick
    public void webClick() {
        // The support page opens in the app's own WebViewActivity, which receives the page url and
        // a title as extras.
        String url = getResources().getString(R.string.SUPPORT_URL);
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getResources().getString(R.string.GUIDEBOOK_SUPPORT));
        getContext().startActivity(intent);
        trackSupportAction("website");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so binding and all setup that touches them must
        // happen here rather than in the constructor.
        ButterKnife.bind(this);

        collapsingToolbarLayout.setTitleEnabled(false);
        collapsingToolbarLayout.setTitle(null);

        // Both images load the same support picture: cropped round for the avatar and blurred for
        // the cover behind it.
        Picasso.with(getContext()).load(getResources().getString(R.string.SUPPORT_IMAGE_URL)).transform(new CircleTransformation()).into(avatar);
        Picasso.with(getContext()).load(getResources().getString(R.string.SUPPORT_IMAGE_URL)).transform(new BlurTransformation(getContext())).into(cover);

        name.setText(getContext().getString(R.string.GUIDEBOOK_SUPPORT_TEAM));
        title.setText(" ");

        guideIdText.setText(String.format(getResources().getString(R.string.GUIDE_ID_SUPPORT), guideId));

        // Phone support and its headers show only when the default locale's country equals the US
        // country code; any other country, including an empty one, hides all three views.
        if (!Locale.getDefault().getCountry().equals(Locale.US.getCountry())) {
            phoneHeader.setVisibility(GONE);
            phoneLayout.setVisibility(GONE);
            otherHeader.setVisibility(GONE);
        }

        // Posted so the manifest read runs after the current main-thread work, such as finishing
        // inflation, rather than inside onFinishInflate; the read itself still runs on this
        // thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                findLastPublished();
            }
        });
    }


    /**
     * Shared by the three contact actions. actionType is email, phone or website, and the other
     * properties match trackSupportView.
     */
    private void trackSupportAction(String actionType){
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("MobileAdminSupportAction")
                .addProperty("guide_id", Long.valueOf(GlobalsUtil.GUIDE_ID))
                .addProperty("organization_id", Long.valueOf(GlobalsUtil.GUIDE_OWNER_ID))
                .addProperty("action_type", actionType)
                .build());
    }

    /**
     * Derives the last-published time as the largest value in the manifest's files object, taken
     * from manifest.json in this guide's bundle.
     */
    private void findLastPublished() {
        final File manifestFile = GuideBundleFactory.get(productIdentifier, getContext()).getFile("manifest.json");
        FileReader fileReader;
        try {
            fileReader = new FileReader(manifestFile);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            // Only the first line is parsed, so the whole JSON manifest must sit on one line or
            // parsing fails with a JSONException.
            String rawManifest = bufferedReader.readLine();

            JSONObject mainJsonObject = new JSONObject(rawManifest);
            JSONObject files =  mainJsonObject.getJSONObject("files");

            // timestamp is in seconds (using unix epoch)
            double modifiedTimestamp = 0;
            // Each files entry maps a name to a timestamp in seconds, and the largest one wins.
            // For example, values 1400000000 and 1500000000.5 leave 1500000000.5, while an empty
            // object leaves 0.
            if (files != null) {
                Iterator<String> keys = files.keys();
                while(keys.hasNext()) {
                    modifiedTimestamp = Math.max(modifiedTimestamp, files.getDouble(keys.next()));
                }
            }

            bufferedReader.close();
            fileReader.close();

            // The cast binds before the multiplication and drops the fraction: 1500000000.5
            // becomes 1500000000 seconds, then 1500000000000 milliseconds. That is printed as
            // month name, day, year and 12-hour time with am/pm.
            final String timeText = DateTimeFormat.forPattern("MMMM d, yyyy 'at' h':'mm aa")
                    .print((long)modifiedTimestamp*1000);

            ((Activity)getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    lastPublishedTimeText.setText(timeText);
                }
            });

        } catch (IOException | JSONException e) {
            // A missing file, malformed manifest, absent files key or non-numeric entry only
            // prints the trace, leaving the last-published text unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Decodes the guide from extras written by AdminSupportActivity.start. With no intent or no
     * extras, or after a RuntimeException, the fields keep whatever they held, by default 0 and
     * null.
     */
    private void extractIntentExtras() {
        if (getContext() != null && ((Activity) getContext()).getIntent() != null) {
            Bundle extras = ((Activity) getContext()).getIntent().getExtras();
            if (extras != null) {
                try {
                    Guide guide = new GuideParams(extras).getGuide();
                    guideId = guide != null ? guide.getGuideId() : 0;
                    productIdentifier = guide != null ? guide.getProductIdentifier() : "";

                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
