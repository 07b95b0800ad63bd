/*
 * Static helpers around the signed-in user: they keep the current user in a cache and in
 * GlobalsUtil.CURRENT_USER, load avatar and cover images through Picasso after addHttpToUrl
 * normalizes their URLs, and validate registration fields. Each validateX method has a
 * getValidateXError twin that runs the same checks. The twin returns an empty string exactly when
 * validateX returns true, and otherwise the message for the first check that failed. getJwtForGbst
 * and consumeNotAuthorizedError work as a pair: a not-authorized error signs the user out only
 * when no session token exchange was started. Other methods set up email suggestions, sync order,
 * sync reset and login routing.
 */
package com.sydato.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.cache.CurrentUserCache;
import com.sydato.android.controller.sync.MyScheduleItemVersionManager;
import com.sydato.android.controller.sync.TodoVersionManager;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.AccountApi;
import com.sydato.android.rest.model.User;
import com.sydato.android.rest.model.UserAccount;
import com.sydato.android.rest.response.GetJwtResponse;
import com.sydato.android.sync.LikeSync;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

public class AccountUtil {

    /**
     * Returns the first non-null account whose provider equals the given one. A null or empty
     * list, or no match, gives null.
     */
    public static UserAccount findProviderAccount(String provider, List<UserAccount> userAccounts) {
        if (userAccounts != null && !userAccounts.isEmpty()) {
            for (UserAccount userAccount : userAccounts) {
                if (userAccount != null && userAccount.getProvider().equals(provider)) {
                    return userAccount;
                }
            }
        }
        return null;
    }

    /**
     * Reads the cached user into GlobalsUtil.CURRENT_USER without changing the cache. Whatever the
     * cache returns, including nothing, becomes the global value.
     */
    public static void loadCurrentUserFromCache(Context context) {
        setCurrentUser(context, null, true);
    }

    /**
     * Replaces the cached user and the global with the given one. Passing null wipes the cache and
     * clears the global.
     */
    public static void setCurrentUser(Context context, User currentUser) {
        setCurrentUser(context, currentUser, false);
    }

    /**
     * Both public entry points come through here, so the cache and GlobalsUtil.CURRENT_USER are
     * always updated together. A null context leaves both untouched.
     */
    private static void setCurrentUser(Context context, User currentUser, boolean loadFromCache) {
        if (context == null)
            return;
        CurrentUserCache cache = new CurrentUserCache(context);
        if (cache != null) {
            if (loadFromCache) {
                currentUser = cache.getCurrentUser();
            } else {
                // The cache is emptied before the write, so the latest user replaces any earlier
                // entry rather than being added beside it.
                cache.deleteAll();
                if (currentUser != null) {
                    cache.write(currentUser);
                }
            }
            GlobalsUtil.CURRENT_USER = currentUser;
        }
    }

    /**
     * Matches "male" and "female" exactly and case-sensitively. Anything else, including null or
     * other spellings, maps to the not-specified label.
     */
    public static String getGenderString(Context context, String gender) {
        if ("male".equals(gender)) {
            return context.getString(R.string.MALE);
        } else if ("female".equals(gender)) {
            return context.getString(R.string.FEMALE);
        } else {
            return context.getString(R.string.GENDER_NOT_SPECIFIED);
        }
    }

    /**
     * Only the one token that differs between the two gender vocabularies is mapped. Every other
     * value, null included, passes through unchanged.
     */
    public static String convertGenderToNewAPI(String gender) {
        if ("not_specified".equals(gender)) {
            return "unspecified";
        } else {
            return gender;
        }
    }

    /**
     * Inverse of convertGenderToNewAPI: only "unspecified" is rewritten, and every other value is
     * returned as given.
     */
    public static String convertGenderToOldAPI(String gender) {
        if ("unspecified".equals(gender)) {
            return "not_specified";
        } else {
            return gender;
        }
    }

    /**
     * Adds "https:" or "http:" to a URL that lacks a scheme and
     * points localhost URLs at the device's localhost IP.
     */
    public static String addHttpToUrl(String avatarUrl, Context context) {

        //URL already has http or https as prefix
        if (avatarUrl.startsWith("http") && !avatarUrl.contains("//localhost")){
            return avatarUrl;
        }

        if (avatarUrl.startsWith("//" + DeviceUtil.getLocalhostIp(context))) {
            //URL points at the localhost IP and is missing the http prefix
            return "http:" + avatarUrl;
        }
        else if (avatarUrl.startsWith("/media/upload/users/")) {
            return "http://" + DeviceUtil.getLocalhostIp(context) + ":8000" + avatarUrl;
        }
        else if (avatarUrl.startsWith("//localhost")) {
            return avatarUrl.replace("//localhost", "http://" + DeviceUtil.getLocalhostIp(context));
        }
        else if (avatarUrl.startsWith("http://localhost")) {
            return avatarUrl.replace("localhost", DeviceUtil.getLocalhostIp(context));
        }
        return "https:" + avatarUrl;
    }

    /**
     * When a thumbnail is wanted, "-60" is inserted before the last dot, so a/b.jpg becomes
     * a/b-60.jpg. With no dot the URL is used unchanged, and the initials placeholder is drawn
     * without bold text.
     */
    public static void setAvatarThumbnail(Context context, ImageView avatarImageView, String avatarUrl, String formattedName, boolean useThumbnail) {
        if (!TextUtils.isEmpty(avatarUrl) && useThumbnail) {
            final int dot = avatarUrl.lastIndexOf(".");
            if (dot != -1) {
                avatarUrl =
                        avatarUrl.substring(0, dot) +
                                "-60" +
                                avatarUrl.substring(dot, avatarUrl.length());
            }
        }
        setAvatar(context, avatarImageView, avatarUrl, formattedName, false);
    }

    public static void setAvatar(Context context, ImageView imageView, String avatarUrl, String formattedName) {
        setAvatar(context, imageView, avatarUrl, formattedName, true);
    }

    /**
     * Cancelling first stops an earlier load still running for this view from landing over the new
     * image, which matters when views are reused. The initials placeholder is set at once, so an
     * empty URL or a pending load still shows something.
     */
    public static void setAvatar(Context context, ImageView imageView, String avatarUrl, String formattedName, boolean boldText) {
        Picasso.with(context).cancelRequest(imageView);

        Drawable placeholder = AvatarPlaceholderDrawer.createAvatar(context, formattedName, boldText);
        imageView.setImageDrawable(placeholder);

        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(context)
                    .load(addHttpToUrl(avatarUrl, context))
                    .transform(new CircleTransformation())
                    .placeholder(placeholder)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        }
    }

    /**
     * The name-derived background color fills the view while the blurred cover loads, or stays
     * alone when there is no URL.
     */
    public static void setCover(Context context, ImageView imageView, String coverUrl, String formattedName) {
        imageView.setBackgroundColor(AvatarPlaceholderDrawer.getBackgroundColor(formattedName));
        if (!TextUtils.isEmpty(coverUrl)) {
            AccountUtil.getCoverRequestCreator(context, coverUrl)
                    .fit()
                    .into(imageView);
        }
    }

    /**
     * Returns an unfinished request; callers add sizing and the target, as setCover does with
     * fit() and into().
     */
    public static RequestCreator getCoverRequestCreator(Context context, String coverUrl) {
        return Picasso.with(context)
                .load(addHttpToUrl(coverUrl, context))
                .transform(new BlurTransformation(context))
                .centerCrop();
    }

    /**
     * An empty URL loads the resource itself; otherwise the normalized URL is loaded. The resource
     * also becomes the placeholder only when its id is positive, so 0 means no placeholder. Both
     * paths are circle-cropped.
     */
    public static RequestCreator getPicassoCreator(Context context, int resourceId, String url) {
        Picasso picasso = Picasso.with(context);
        RequestCreator picassoCreator;
        if(TextUtils.isEmpty(url)) {
            picassoCreator = picasso.load(resourceId);
        } else {
            String httpUrl = AccountUtil.addHttpToUrl(url, context);
            picassoCreator = picasso.load(httpUrl);
        }
        picassoCreator.transform(new CircleTransformation());
        if (resourceId > 0) {
            picassoCreator.placeholder(resourceId);
        }
        return picassoCreator;
    }

    /**
     * Same as the URL variant, except that a null file, rather than an empty URL, selects the
     * resource.
     */
    public static RequestCreator getPicassoCreator(Context context, int resourceId, File file) {
        Picasso picasso = Picasso.with(context);
        RequestCreator picassoCreator;
        if(file == null) {
            picassoCreator = picasso.load(resourceId);
        } else {
            picassoCreator = picasso.load(file);
        }
        picassoCreator.transform(new CircleTransformation());
        if (resourceId > 0) {
            picassoCreator.placeholder(resourceId);
        }
        return picassoCreator;
    }

    /**
     * Uses a fixed cover drawable as the placeholder and fallback, with no blur and no name-based
     * color.
     */
    @Deprecated
    public static void setCover(Context context, ImageView imageView, String coverUrl) {
        if (!TextUtils.isEmpty(coverUrl)) {
            Picasso.with(context)
                    .load(addHttpToUrl(coverUrl, context))
                    .placeholder(R.drawable.cover_placeholder)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.cover_placeholder);
        }
    }

    /**
     * Unlike setAvatar, this cancels no pending request. A missing file shows only the bold
     * initials placeholder.
     */
    public static void setAvatarFromFile(Context context, ImageView imageView, File avatarFile, String formattedName) {
        Drawable placeholder = AvatarPlaceholderDrawer.createAvatar(context, formattedName, true);

        if (avatarFile.exists()) {
            Picasso.with(context)
                    .load(avatarFile)
                    .transform(new CircleTransformation())
                    .placeholder(placeholder)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        } else {
            imageView.setImageDrawable(placeholder);
        }
    }

    /**
     * Collects device account names that match Patterns.EMAIL_ADDRESS, skipping duplicates and
     * keeping the order in which they were first seen. A null context or no accounts gives an
     * empty list, never null.
     */
    public static List<String> getUserEmails(Context context) {
        ArrayList<String> userEmails = new ArrayList<>();
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        if (context != null) {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccounts();
            if (accounts != null && accounts.length > 0) {
                for (Account account : accounts) {
                    if (account != null && emailPattern.matcher(account.name).matches()) {
                        String possibleEmail = account.name;
                        if (!TextUtils.isEmpty(possibleEmail)) {
                            if (!userEmails.contains(possibleEmail)) {
                                userEmails.add(possibleEmail);
                            }
                        }
                    }
                }

            }
        }
        return userEmails;
    }

    /**
     * Fills the dropdown with the device's account emails. setThreshold(0) asks for the lowest
     * typing threshold before suggestions appear.
     */
    public static void attachEmailAutoCompleter(AppCompatAutoCompleteTextView view) {
        ArrayAdapter<String> adapter
                = new ArrayAdapter<>(view.getContext(), R.layout.auto_complete_textview_dropdown, getUserEmails(view.getContext()));
        view.setThreshold(0);
        view.setAdapter(adapter);
    }

    /**
     * Like attachEmailAutoCompleter, but also pre-fills the first email found, which is the first
     * matching account in getAccounts order. With no emails, the current text is left as is.
     */
    public static void attachEmailAutoCompleterAndAutoFill(AppCompatAutoCompleteTextView view) {
        List<String> userEmails = getUserEmails(view.getContext());
        if (!userEmails.isEmpty()) {
            String firstEmail = userEmails.get(0);
            view.setText(firstEmail);
        }
        ArrayAdapter<String> adapter
                = new ArrayAdapter<>(view.getContext(), R.layout.auto_complete_textview_dropdown, getUserEmails(view.getContext()));
        view.setThreshold(0);
        view.setAdapter(adapter);
    }

    // register validation
    public static boolean validateName(Context context, String firstName, String lastName) {
        if (!isStringEmpty(firstName) && !isStringEmpty(lastName)) {
            if (!isStringTooLong(firstName) && !isStringTooLong(lastName)) {
                return true;
            }
        }
        return false;
    }

    public static String getValidateNameError(Context context, String firstName, String lastName) {
        String error = "";
        // The non-short-circuit | evaluates both checks, and either blank name gives the full-name
        // message. That message takes priority over the length messages.
        if (isStringEmpty(firstName) | isStringEmpty(lastName)) {
            error = context.getString(R.string.FULL_NAME_REQUIRED);
        } else if (isStringTooLong(firstName)) {
            error = context.getString(R.string.FIRST_NAME_LENGTH);
        } else if (isStringTooLong(lastName)) {
            error = context.getString(R.string.LAST_NAME_LENGTH);
        }
        return error;
    }

    /**
     * Company is optional: any value up to 50 characters passes, empty included.
     */
    public static boolean validateCompany(Context context, String company) {
        boolean ok = true;
        ok = ok && !isStringTooLong(company);
        return ok;
    }

    public static String getValidateCompanyError(Context context, String company) {
        String error = "";
        if (isStringTooLong(company)) {
            error = context.getString(R.string.COMPANY_LENGTH);
        }
        return error;
    }

    public static boolean validatePosition(Context context, String position) {
        boolean ok = true;
        ok = ok && !isStringTooLong(position);
        return ok;
    }

    public static String getValidatePositionError(Context context, String position) {
        String error = "";
        if (isStringTooLong(position)) {
            error = context.getString(R.string.POSITION_LENGTH);
        }
        return error;
    }

    /**
     * A blank website passes. Otherwise it must be at most 50 characters and fully match
     * Patterns.WEB_URL.
     */
    public static boolean validateWebsite(Context context, String website) {
        boolean ok = true;
        if (!isStringEmpty(website)) {
            ok = ok && !isStringTooLong(website);
            Matcher matcher = Patterns.WEB_URL.matcher(website);
            ok = ok && matcher.matches();
        }
        return ok;
    }

    public static String getValidateWebsiteError(Context context, String website) {
        String error = "";
        if (!isStringEmpty(website)) {
            // Length is checked before format, so an overlong but well-formed URL gets the length
            // message.
            if (isStringTooLong(website)) {
                error = context.getString(R.string.WEBSITE_LENGTH);
            } else {
                Matcher matcher = Patterns.WEB_URL.matcher(website);
                if (!matcher.matches()) {
                    error = context.getString(R.string.ENTER_VALID_WEBSITE);
                }
            }
        }
        return error;
    }

    /**
     * A blank address counts as valid here, unlike validateEmail(String), which rejects empty
     * input.
     */
    public static boolean validateEmail(Context context, String email) {
        boolean result = true;
        if (!isStringEmpty(email)) {
            result = result && !isStringTooLong(email);
            result = result && validateEmail(email);
        }
        return result;
    }

    public static String getValidateEmailError(Context context, String email) {
        String error = "";
        if (!isStringEmpty(email)) {
            if (isStringTooLong(email)) {
                error = context.getString(R.string.EMAIL_LENGTH);
            } else {
                if (!validateEmail(email)) {
                    error = context.getString(R.string.ENTER_VALID_EMAIL);
                }
            }
        }
        return error;
    }

    /**
     * Empty input passes. Otherwise the input must be 4 to 20 characters drawn only from digits,
     * parentheses, hyphen, plus and space: "12-34" passes, while "123" fails on length. Because
     * TextUtils.isEmpty does not trim, four spaces reach the pattern and pass.
     */
    public static boolean validatePhoneNumber(Context context, String phoneNumber) {
        boolean ok = true;
        if (!TextUtils.isEmpty(phoneNumber)) {
            final String PHONE_NUMBER_PATTERN = "^[0-9\\(\\)\\-\\+ ]{4,20}$";
            ok = phoneNumber.matches(PHONE_NUMBER_PATTERN);
        }
        return ok;
    }

    public static String getValidatePhoneNumberError(Context context, String phoneNumber) {
        String error = "";
        final String PHONE_NUMBER_PATTERN = "^[0-9\\(\\)\\-\\+ ]{4,20}$";
        if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.matches(PHONE_NUMBER_PATTERN)) {
            error = context.getString(R.string.ENTER_VALID_PHONE_NUMBER);
        }
        return error;
    }

    /**
     * Null or whitespace-only input counts as empty.
     */
    private static boolean isStringEmpty(String s) {
        return s == null || TextUtils.isEmpty(s.trim());
    }

    private static boolean isStringTooLong(String s) {
        return isStringTooLong(s, 50);
    }

    /**
     * Only strictly longer strings fail, so 50 characters pass and 51 fail. Length is taken
     * without trimming.
     */
    private static boolean isStringTooLong(String s, int maxLength) {
        return s.length() > maxLength;
    }

    public static boolean validateEmail(String strEmail) {
        boolean aFlag = false; // email is invalid by default
        String regExUsername
                = "^[-!#$%&'*+/=?^_`{}|~0-9A-Z]+(\\.[-!#$%&'*+/=?^_`{}|~0-9A-Z]+)*$"
                + "|^\"([\\001-\\010\\013\\014\\016-\\037!#-\\\\[\\\\]-\\0177])*\"$";
        String regExHostname = "((?:[A-Z0-9](?:[A-Z0-9-]{0,61}[A-Z0-9])?\\.)+)"
                + "(?:[A-Z0-9-]{2,63}(?<!-))\\Z";


        if (strEmail == null || strEmail.isEmpty()) {
            aFlag = false;
        } else {
            if (strEmail.contains("@")) {
                int atIndex = strEmail.lastIndexOf("@");
                strEmail = strEmail.toUpperCase();
                String firstPart = strEmail.substring(0, atIndex);
                String hostname = strEmail
                        .substring(atIndex + 1);

                if (firstPart.matches(regExUsername)) {
                    Pattern p = Pattern.compile(regExHostname);

                    Matcher m = p.matcher(hostname);
                    aFlag = m.matches();
                    return aFlag;
                } else {
                    aFlag = false;
                }
            } else {
                aFlag = false;
            }
        }
        return aFlag;
    }

    /**
     * Returns false without any request when there is no context, the user is not logged in, or
     * the session data is empty or already starts with "JWT". Otherwise it sends the session data,
     * prefixed by "GBST ", to AccountApi.getJwt asynchronously and returns true at once, before
     * any reply arrives. The result therefore means an exchange was started, not that it
     * succeeded.
     */
    public static boolean getJwtForGbst(final Context context) {
        boolean isJwtNeeded = true;
        if (context == null
                || !SessionState.getInstance(context).isUserLoggedIn()
                || TextUtils.isEmpty(SessionState.getInstance(context).getData())
                || SessionState.getInstance(context).getData().startsWith("JWT")) {
            isJwtNeeded = false;
        }
        else {
            RestClient restClient = new RestClient();
            RestClient.RestCallback callback = new RestClient.RestCallback() {
                @Override public void onSuccess(Response<Object> response) {
                    if (response != null && response.body() != null && response.body() instanceof GetJwtResponse) {
                        GetJwtResponse getJwtResponse = (GetJwtResponse) response.body();
                        // The returned JWT replaces the session data, and likes are synced only
                        // after that swap.
                        SessionState.getInstance(context).setData(getJwtResponse.getJwt());
                        LikeSync.syncLikes(context);
                    }
                }

                @Override public void onFailure(Response<Object> response) {
                    // An error response signs the user out at once. The login screen opens
                    // LOGIN_ACTIVITY_LAUNCH_DELAY later, routed by startLoginActivity.
                    AppStateUtil.onUserSignedOut(context);
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            startLoginActivity(context);
                        }
                    }, LOGIN_ACTIVITY_LAUNCH_DELAY);
                }

                // A thrown failure leaves the session data and the signed-in state unchanged.
                @Override public void onFailure(Throwable t) {}
            };
            restClient.setCallback(callback);
            restClient.requestAsync(AccountApi.class, "getJwt", "GBST " + SessionState.getInstance(context).getData());
        }
        return isJwtNeeded;
    }

    public static void startLoginActivity(Context context) {
        // Routing depends on isSSOClient, which reads a string resource.
        if (AccountUtil.isSSOClient(context)) {
            SSOLoginActivity.start(context);
        }
        else {
            LoginActivity.start(context);
        }
    }

    /**
     * Milliseconds, as passed to Handler.postDelayed.
     */
    private static final int LOGIN_ACTIVITY_LAUNCH_DELAY = 3000;

    /**
     * Matching is case-insensitive, unlike getGenderString. Null and any other value give
     * "unknown".
     */
    public static String getGenderTrackingValue(String gender) {
        String trackGender;
        if ("male".equalsIgnoreCase(gender)) {
            trackGender = "m";
        } else if ("female".equalsIgnoreCase(gender)) {
            trackGender = "f";
        } else {
            trackGender = "unknown";
        }
        return trackGender;
    }

    public static void sync(Context activity) {
        ScheduleUtil.syncDown(activity);
        TodoUtil.syncDown(activity);
        ScheduleUtil.syncUp(activity);
        TodoUtil.syncUp(activity);
    }

    public static void clearSyncData(Context context) {
        TodoUtil.clearTodoDb(context);

        // Reset the todo sync state
        TodoVersionManager todoVersionManager = new TodoVersionManager();
        todoVersionManager.clearLastSyncedUp(context);
        todoVersionManager.clearLastSyncedDown(context);

        ScheduleUtil.clearMyScheduleItemSyncDb(context);

        // Reset the schedule sync state
        MyScheduleItemVersionManager scheduleVersionManager = new MyScheduleItemVersionManager();
        scheduleVersionManager.clearLastSyncedUp(context);
        scheduleVersionManager.clearLastSyncedDown(context);

        ScheduleUtil.clearEventConnectionDb(context);
    }

    /**
     * Returns true only when it handled the error by signing out. getJwtForGbst is the last
     * operand of the && chain, so its request is sent only after the error type and login checks
     * pass. When it starts an exchange, this method returns false and the caller keeps the error.
     */
    public static boolean consumeNotAuthorizedError(Context context, ErrorResponse errorResponse, boolean showErrorToast) {
        if (context != null && errorResponse != null
                && errorResponse.getType() == ErrorResponse.TYPE.NOT_AUTHORIZED
                && SessionState.getInstance(context).isUserLoggedIn()
                && !getJwtForGbst(context)) {
            // Only sign out when no GBST-to-JWT exchange was started
            if (showErrorToast) {
                ToastUtil.showToastCenter(context, R.string.NOT_AUTHORIZED_SIGN_OUT);
            }
            AppStateUtil.onUserSignedOut(context);
            return true;
        }
        return false;
    }

    /**
     * Compares with User.equals. Returns false when either the given user or the global current
     * user is null.
     */
    public static boolean isCurrentUser(Context context, User user) {
        if (GlobalsUtil.CURRENT_USER != null && user != null) {
            return user.equals(GlobalsUtil.CURRENT_USER);
        } else {
            return false;
        }
    }

    /**
     * A client counts as SSO when the gb_sso_login_url string resource is non-empty.
     */
    public static boolean isSSOClient(Context context) {
        return !TextUtils.isEmpty(context.getString(R.string.gb_sso_login_url));
    }

    /**
     * Joins position and company, in that order, with ", ", so "Lead" and "Ops" show as "Lead,
     * Ops". With neither present the view is set to GONE, so it takes no space. A null user or
     * view leaves everything unchanged.
     */
    public static void setTitleView(User currentUser, TextView titleView) {
        if (currentUser == null || titleView == null) {
            return;
        }
        List<String> titleStrings = new ArrayList<>();
        if (currentUser.getAppProfile() != null) {
            if (!TextUtils.isEmpty(currentUser.getAppProfile().getPosition())) {
                titleStrings.add(currentUser.getAppProfile().getPosition());
            }
            if (!TextUtils.isEmpty(currentUser.getAppProfile().getCompany())) {
                titleStrings.add(currentUser.getAppProfile().getCompany());
            }
        }
        if (!titleStrings.isEmpty()) {
            titleView.setText(TextUtils.join(", ", titleStrings));
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }
}
