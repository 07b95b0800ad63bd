/*
 * Backs the discovery screen: it wires search, passphrase entry, QR scanning, the splash state and
 * pull-to-refresh onto the base discovery container. onFinishInflate looks up the child views and
 * installs their listeners. The overridden onSearch, onCode and onScan hooks turn a query,
 * passphrase or scanned link into a guide lookup through GuideDownloadAdapter, then open
 * DownloadDetailsActivity or the guide itself. A scan that hits a private guide stores its id and
 * a download label in currentGuideIdForRedeem and downloadMethod; onCode then reads them and
 * deactivateCode resets the id. activateScan asks for the camera permission, and activityObserver
 * calls it again once the permission is granted.
 */
package com.sydato.android.app.activity.discovery;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.discovery.browse.BrowseContainerView;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.terms_and_privacy.TermsAndPrivacyView;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.discoverycontainer.EmptyAnimatorListener;
import com.sydato.android.feature.alert.NotificationAlertView;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.model.GuideItem;
import com.sydato.android.network.GuideDownloadAdapter;
import com.sydato.android.network.GuideDownloadError;
import com.sydato.android.network.InitialRequest;
import com.sydato.android.network.PrivateGuideDownloadBuilder;
import com.sydato.android.network.PublicGuideDownloadBuilder;
import com.sydato.android.ui.view.CurrentUserView;
import com.sydato.android.ui.view.PopUpMenuView;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.PermissionsUtil;
import com.sydato.android.util.Util1;

public class DiscoveryView extends com.sydato.android.discoverycontainer.DiscoveryView {
    /**
     * Null only in the layout editor; otherwise the inflating context is cast directly, so this
     * view must be inflated inside an ObservableActivity or the constructor throws
     * ClassCastException.
     */
    private final ObservableActivity activity;

    private View scanner;
    private TextView codeDescriptionView;
    private TextView inputView;
    private PopUpMenuView overflowMenu;
    private LinearLayout headerControls;
    private CurrentUserView avatar;
    private ImageView logoView;
    private SearchResultsView searchResultsView;
    private NotificationAlertView notificationAlertView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TermsAndPrivacyView termsAndPrivacyView;
    private View content;
    /**
     * Set in onPreExecute and cleared in onPostExecute of InitialRequest, so repeated pull
     * gestures queue at most one request at a time.
     */
    private boolean refreshing;
    /**
     * Label handed to DownloadDetailsActivity when a passphrase is redeemed; setGuideForRedeem
     * sets it, and when it is null or empty onCode falls back to "code".
     */
    private String downloadMethod;

    /**
     * 0 means a passphrase may unlock any guide; a nonzero id makes onCode reject passphrases that
     * resolve to a different guide.
     */
    private int currentGuideIdForRedeem = 0;

    public DiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout preview has no activity behind it, so registration and the build-flag lookup
        // are skipped there.
        if (isInEditMode()) {
            activity = null;
        } else {
            super.setIsNormal(Build.isNormal(context));
            activity = (ObservableActivity) context;

            // Registration lets permission results reach activityObserver; the matching unregister
            // happens in onDetachedFromWindow.
            activity.activityObservable.register(activityObserver);
        }
    }

    @Override
    public boolean activateSearch() {
        boolean animationStarted = super.activateSearch();
        inputView.setHint(getResources().getString(R.string.SEARCH_HINT));
        // Pushes an empty query through onSearch so the base class and searchResultsView both see
        // the search start from a blank input.
        onSearch("");
        return animationStarted;
    }

    @Override
    public boolean deactivateSearch() {
        // Results are cleared before the base class runs its exit animation.
        searchResultsView.clear();
        return super.deactivateSearch();
    }

    @Override
    public boolean activateScan() {
        // Without the camera permission the mode is left unchanged and false is returned; the
        // permission prompt is shown instead, and activityObserver re-enters scan mode if it is
        // granted.
        if (!requestCameraPermission())
            return false;

        // Pull-to-refresh stays off while scanning, so drag gestures over the scanner cannot start
        // a refresh; deactivateScan turns it back on.
        swipeRefreshLayout.setEnabled(false);
        return super.activateScan();
    }

    @Override
    public boolean deactivateScan() {
        swipeRefreshLayout.setEnabled(true);
        return super.deactivateScan();
    }

    @Override
    public boolean activateCode() {
        boolean animationStarted = super.activateCode();
        inputView.setHint(getResources().getString(R.string.ENTER_PASSPHRASE));
        return animationStarted;
    }

    @Override
    public boolean deactivateCode() {
        // Leaving code mode drops any guide restriction set by setGuideForRedeem, so a later
        // manual passphrase is accepted for any guide.
        currentGuideIdForRedeem = 0;
        codeDescriptionView.setText(getContext().getString(R.string.PASSPHRASE_DESCRIPTION));

        boolean animationStarted = super.deactivateCode();
        inputView.setHint(getResources().getString(R.string.SEARCH_HINT));
        return animationStarted;
    }

    @Override
    public boolean activateSplash() {
        // Refresh is blocked during the splash; both deactivateSplash overloads re-enable it and
        // reveal the terms and privacy view.
        swipeRefreshLayout.setEnabled(false);
        return super.activateSplash();
    }

    @Override
    public boolean deactivateSplash(EmptyAnimatorListener listener) {
        swipeRefreshLayout.setEnabled(true);
        termsAndPrivacyView.showTermsAndPrivacyView();
        return super.deactivateSplash(listener);
    }

    @Override
    public boolean deactivateSplash() {
        swipeRefreshLayout.setEnabled(true);
        termsAndPrivacyView.showTermsAndPrivacyView();
        return super.deactivateSplash();
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.activityObservable.unregister(activityObserver);
        super.onDetachedFromWindow();
    }

    protected void applyTheme() {
        // dim the input hint text to half the input text color
        int hint = ColorUtil.adjustAlpha(getResources().getColor(R.color.input_text), 0.5f);
        inputView.setHintTextColor(hint);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.app_bgd_icon_primary));
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.app_bgd));
    }

    @Override
    protected void onFinishInflate() {
        // All lookups below are skipped in edit mode, so the other methods rely on these fields
        // being set only after a normal inflation.
        super.onFinishInflate();

        if (!isInEditMode()) {
            avatar = (CurrentUserView) findViewById(R.id.avatar);
            overflowMenu = (PopUpMenuView) findViewById(R.id.overflowMenu);
            headerControls = (LinearLayout) findViewById(R.id.headerControls);

            overflowMenu.setMenuResource(R.menu.discovery_menu);
            // Menu selections are delivered to the hosting activity, which must be a
            // DiscoveryActivity for this cast to succeed.
            overflowMenu.setListener((DiscoveryActivity) getContext());

            searchResultsView = (SearchResultsView) findViewById(R.id.search_results);
            searchResultsView.setListener(new SearchResultsView.Listener() {
                @Override
                public void onClick(DiscoveryApi.Item item) {
                    if (item == null) return;
                    launchGuide(item.getId().intValue(), item);
                }

                @Override
                public void onClick(GuideItem guideItem) {
                    if (guideItem == null) return;
                    launchGuide(guideItem.getId().intValue(), guideItem);
                }

                private void launchGuide(int guideId, GuideDetails details) {
                    Intent intent;

                    if (isGuideDownloaded(guideId)) {
                        intent = UriLauncher.getIntent("gb://guide/" + details.getId(), getContext());
                    } else {
                        intent = DownloadDetailsActivity.makeIntent(getContext(), details, "search", null);
                    }

                    final Bundle b = ActivityOptionsCompat.makeCustomAnimation(
                            getContext(),
                            R.anim.slide_in_from_bottom,
                            R.anim.hold).toBundle();
                    ActivityCompat.startActivity((Activity) getContext(), intent, b);

                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchResultsView.getWindowToken(), 0);
                }
            });

            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull made while a request is still in flight does nothing, and the spinner
                    // keeps running until the earlier request's onPostExecute clears it.
                    if (!refreshing) {
                        new InitialRequest(getContext()) {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                refreshing = true;
                            }

                            @Override
                            protected void onPostExecute() {
                                super.onPostExecute();
                                refreshing = false;
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }.queue();
                    }
                }
            });

            ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Refresh is allowed only while the pager is idle, so a horizontal swipe
                    // through a content row cannot also start a vertical refresh. Both rows share
                    // this one listener, and a row absent from the layout is skipped.
                    swipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                }
            };

            ViewPager firstContentView = (ViewPager) findViewById(R.id.first_content_row);
            if (firstContentView != null) {
                firstContentView.setOnPageChangeListener(onPageChangeListener);
            }

            ViewPager secondContentView = (ViewPager) findViewById(R.id.second_content_row);
            if (secondContentView != null) {
                secondContentView.setOnPageChangeListener(onPageChangeListener);
            }

            notificationAlertView = (NotificationAlertView) findViewById(R.id.homeScreenBadgeView);
            if (Build.isLoginEnabled(getContext())) {

                // anchor the alert badge to the avatar once it has been laid out
                avatar.post(new Runnable() {
                    @Override
                    public void run() {
                        notificationAlertView.setAnchorViewInfo(new NotificationAlertView.AnchorViewInfo(NotificationAlertView.AnchorViewInfo.ALIGNMENT.END, avatar));
                    }
                });
            }

            content = findViewById(R.id.content);
            content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself, so the spinner offset is computed once, on the
                    // first draw after layout. With a content top of 200 and a top margin of 16,
                    // the spinner runs from 216 down to 316.
                    content.getViewTreeObserver().removeOnPreDrawListener(this);

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
                    int contentTop = content.getTop();
                    int from = contentTop + layoutParams.topMargin;
                    int extraOffset = 100;
                    int to = from + extraOffset;
                    swipeRefreshLayout.setProgressViewOffset(true, from, to);

                    return true;
                }
            });

            ((BrowseContainerView) content).setBrowseListener(new BrowseContainerView.BrowseListener() {
                @Override
                public void onFinishedLoading() {
                    deactivateSplash(new EmptyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (Build.isLoginEnabled(getContext())) {
                                notificationAlertView.refresh(true);
                            }
                        }
                    });
                }
            });

            scanner = findViewById(R.id.scanner);
            findViewById(R.id.close_scanner).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    deactivateScan();
                    // The scanner view is hidden after scan mode is left, mirroring the scan
                    // button, which shows it before entering scan mode.
                    scanner.setVisibility(View.GONE);
                }
            });
            findViewById(R.id.scan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Devices with no usable camera get an explanatory dialog instead of the
                    // scanner.
                    if (isScannerAvailable()) {
                        deactivateSplash();
                        scanner.setVisibility(View.VISIBLE);
                        activateScan();
                    } else {
                        showScannerUnavailableDialog();
                    }
                }
            });

            codeDescriptionView = (TextView) findViewById(R.id.code_description);
            inputView = (TextView) findViewById(R.id.input);
            logoView = (ImageView) findViewById(R.id.logo);
            termsAndPrivacyView = (TermsAndPrivacyView) findViewById(R.id.termsAndPrivacyView);

            if (Build.isEnterprise(getContext())) {
                setViewForEnterprise();
            }

            applyTheme();
        }
    }

    @Override
    protected void onSearch(String query) {
        super.onSearch(query);
        searchResultsView.search(query);
    }

    @Override
    protected void onCode(final String code) {
        // The loading dialog is dismissed in both the success and error callbacks.
        final ProgressDialog progressDialog = showLoadingDialog();
        GuideDownloadAdapter adapter = new GuideDownloadAdapter(getContext(), new PrivateGuideDownloadBuilder(code, getContext()));
        adapter.setInfoListener(new GuideDownloadAdapter.InfoListener() {
                    @Override
                    public void onRetrieveInfo(GuideDetails guideDetails) {

                        progressDialog.dismiss();
                        // Enforces the redeem restriction. After a scan of private guide 7, a
                        // passphrase resolving to guide 9 shows the invalid-passphrase dialog,
                        // while one resolving to 7 continues; with the id at 0, any guide
                        // continues.
                        if (currentGuideIdForRedeem != 0 && currentGuideIdForRedeem != guideDetails.getId().intValue()) {
                            showInvalidPassphraseDialog();
                        } else {
                            // deactivateCode resets currentGuideIdForRedeem but leaves
                            // downloadMethod as it is, so a redemption that began with a scan
                            // still reaches the details screen labelled "scan".
                            deactivateCode();
                            // The fetched details are handed to DownloadDetailsActivity before the
                            // intent is built, because that intent carries only the code and the
                            // label.
                            DownloadDetailsActivity.transferDetails(guideDetails);
                            final Intent downloadIntent = DownloadDetailsActivity.makeIntent(code, getContext(), TextUtils.isEmpty(downloadMethod) ? "code" : downloadMethod);

                            final Bundle styling = ActivityOptionsCompat.makeCustomAnimation(
                                    getContext(),
                                    R.anim.slide_in_from_bottom,
                                    0).toBundle();
                            // The details screen is started 300 ms later, after the code-mode exit
                            // started above has begun.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityCompat.startActivity((Activity) getContext(), downloadIntent, styling);
                                }
                            }, 300);
                        }
                    }

                    @Override
                    public void onRetrieveInfoError(GuideDownloadError error) {
                        progressDialog.dismiss();
                        // Only an error whose cause message is exactly "Invalid redeem code"
                        // counts as a wrong passphrase; any other failure shows the generic
                        // download error.
                        if (error.getCause().getMessage().equals("Invalid redeem code")) {
                            showInvalidPassphraseDialog();
                        } else {
                            showDownloadErrorDialog();
                        }
                    }
                });
        adapter.retrieveInfo();
    }

    @Override
    protected void onScan(final String link) {
        Intent intent = null;

        try {
            intent = UriLauncher.getIntent(link, getContext());
            // The "scan" context travels on the intent. If no launcher handles the link, the
            // exception is logged to Crashlytics and the method returns with nothing launched.
            intent.putExtra("DOWNLOAD_CONTEXT", "scan");
        } catch (UriLauncher.LauncherNotFoundException e) {
            Crashlytics.logException(e);
        }
        if (intent == null) return;

        int guideId = 0;
        try {
            // When no guide id can be read from the extras, the intent is started as is, and the
            // lookup below then runs with the id still at 0.
            guideId = Util1.getInt("guideId", intent.getExtras());
        } catch (RuntimeException e) {
            getContext().startActivity(intent);
            e.printStackTrace();
        }

        final int finalGuideId = guideId;

        GuideDownloadAdapter adapter = new GuideDownloadAdapter(getContext(), new PublicGuideDownloadBuilder(finalGuideId, getContext()));
        adapter.setInfoListener(new GuideDownloadAdapter.InfoListener() {
                    @Override
                    public void onRetrieveInfo(GuideDetails guideDetails) {
                        // On success, scan mode is left and the guide's details screen opens
                        // labelled "scan".
                        deactivateScan();

                        final Intent downloadIntent = DownloadDetailsActivity.makeIntent(getContext(), guideDetails, "scan", null);
                        final Bundle styling = ActivityOptionsCompat.makeCustomAnimation(
                                getContext(),
                                R.anim.slide_in_from_bottom,
                                0).toBundle();
                        ActivityCompat.startActivity((Activity) getContext(), downloadIntent, styling);
                    }

                    @Override
                    public void onRetrieveInfoError(GuideDownloadError error) {
                        deactivateScan();
                        // A private guide is preset as the one the passphrase must unlock, and
                        // code mode opens to ask for it; any other error only leaves scan mode.
                        if (error.isPrivateGuideError()) {
                            setGuideForRedeem(finalGuideId, "scan");
                            activateCode();
                        }
                    }
                });
        adapter.retrieveInfo();
    }

    protected void setGuideForRedeem(int guideId, String downloadMethod) {
        // Restores the default passphrase description so a prompt from an earlier redemption is
        // not left showing.
        codeDescriptionView.setText(getContext().getString(R.string.PASSPHRASE_DESCRIPTION));
        currentGuideIdForRedeem = guideId;
        this.downloadMethod = downloadMethod;
    }

    private boolean isScannerAvailable() {
        boolean available = false;
        PackageManager pm = getContext().getPackageManager();
        // The checks are OR-ed together: a back camera, a front camera (API 9 and up) or any
        // camera (API 17 and up) each makes scanning available.
        available |= pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (ApiLevel.aboveEq(9)) {
            available |= pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        }
        if (ApiLevel.aboveEq(17)) {
            available |= pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        }
        return available;
    }

    private Dialog showScannerUnavailableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.DEVICE_QR_NOT_SUPPORTED_TITLE);
        builder.setMessage(R.string.DEVICE_QR_NOT_SUPPORTED_BODY);
        builder.setPositiveButton(R.string.OK, null);
        return builder.show();
    }

    private Dialog showErrorDialog(int messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(messageResId);
        // Pressing OK reopens the soft keyboard so the user can type another passphrase straight
        // away.
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });
        return builder.show();
    }

    private void showInvalidPassphraseDialog() {
        showErrorDialog(R.string.PASSPHRASE_INVALID);
    }

    private void showDownloadErrorDialog() {
        showErrorDialog(R.string.GUIDE_DOWNLOAD_ERROR);
    }

    private ProgressDialog showLoadingDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.LOADING));
        progressDialog.show();
        return progressDialog;
    }

    private boolean isGuideDownloaded(long guideId) {
        GuideSet guideSet = GuideSet.get();
        // The long id is narrowed to int for GuideSet, and a non-null result means the guide is
        // already downloaded.
        return guideSet.getDownloadedWithId((int) guideId) != null;
    }

    private void setViewForEnterprise() {
        // Enterprise builds skip the splash as soon as the view is inflated.
        deactivateSplash();
        // custom logo
        int resourceId = getContext().getResources().getIdentifier("img_logo_discovery", "drawable", getContext().getPackageName());
        // getIdentifier returns 0 when the app package has no drawable by that name, in which case
        // the bundled logo is used.
        if (resourceId != 0) {
            logoView.setImageResource(resourceId);
        } else {
            logoView.setImageResource(R.drawable.img_logo_discovery);
        }
    }

    private boolean requestCameraPermission() {
        boolean hasPermission = PermissionsUtil.hasCameraPermission(getContext());

        if (hasPermission) {
            return true;
        } else {
            // The prompt is raised on the activity, so its result comes back through
            // activityObserver rather than through a return value here.
            PermissionsUtil.showCameraRequest(activity);
            return false;
        }
    }


    /**
     * Receives activity callbacks forwarded through activity.activityObservable while this view is
     * attached.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            boolean requestedPermissionGranted = PermissionsUtil.requestedPermissionGranted(grantResults);

            if (requestedPermissionGranted) {
                // Re-enters the scan mode that activateScan gave up on while the permission was
                // missing; any other granted request code does nothing here.
                switch (requestCode) {
                    // camera permission request
                    case 10:
                        activateScan();
                        break;
                }
            }

            // The base observer always sees the result, whether or not it was granted.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    };

}
