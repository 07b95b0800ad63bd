/*
 * Static helpers read the build's configuration from resources: build type, feature flags, app
 * name phrasing, platform and app ids, and a stored password hash. getBuild turns the build_type
 * integer into one concrete Build subclass, whose initializeBuild and launchApp drive start-up.
 * Package info is looked up once and cached in a static field shared by all callers.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.persistence.GuideBundleFactory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

/**
 * Android applications can be built in three "flavors" - we refer to these
 * as "builds" - NORMAL, ENTERPRISE and STANDALONE. This abstract class
 * handles the creation of the appropriate build class for each of these.
 **/
public abstract class Build {

    public static final int NORMAL = 0;
    public static final int STANDALONE = 1;
    public static final int ENTERPRISE = 2;

    /**
     * Static cache filled by the first successful getPackageInfo; later calls return it whatever
     * context they pass.
     */
    public static PackageInfo packageInfo;

    private Context context;

    /**
     * Loads the guide bundle for the standalone product identifier, or creates it from the
     * packaged assets if none exists.
     */
    public static void initializeStandalone(Context context) {
        String productIdentifier = context.getString(R.string.standalone_product_identifier);
        GuideBundleFactory.getExistingOrCreateFromAssets(productIdentifier, context);
    }

    public static String getStringModNotSupported(Context context) {
        return context.getString(R.string.MOD_NOT_SUPPORTED, getAppNameInSentence(context));
    }

    public static String getStringLinkUnsupported(Context context) {
        return context.getString(R.string.MOD_NOT_SUPPORTED, getAppNameInSentence(context));
    }

    public static String getStringUpdateNeeded(Context context) {
        return context.getString(R.string.NEED_UPDATE, getAppNameInSentence(context));
    }

    public static String getAppNameInSentence(Context context) {
        String appName = getAppName(context);
        // The fixed literal name is returned as is; any other name, say "Demo", is placed into the
        // APP_NAME_PHRASE format string.
        if (!appName.equals("Guidebook")) {
            appName = context.getString(R.string.APP_NAME_PHRASE, appName);
        }

        return appName;
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    public static boolean isStandalone(Context context) {
        return getBuildType(context) == STANDALONE;
    }

    public static boolean isEnterprise(Context context) {
        return getBuildType(context) == ENTERPRISE;
    }

    public static boolean isNormal(Context context) {
        return getBuildType(context) == NORMAL;
    }

    public static boolean isNativeGooglePlusLogin(Context context) {
        return context.getResources().getBoolean(R.bool.google_plus_native_login);

    }

    public static boolean isNativeGooglePlusURL(Context context) {
        return context.getResources().getBoolean(R.bool.google_plus_native_url);
    }

    public static boolean isUseGoogleMaps(Context context) {
        return context.getResources().getBoolean(R.bool.google_maps);
    }

    public static boolean isLoginEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.use_login);
    }

    private static String getPassword(Context context) {
        return context.getString(R.string.hashed_password);
    }

    public static boolean hasAgreementSplash(Context context) {
        return !TextUtils.isEmpty(context.getString(R.string.agreement_url));
    }

    public static String getCommitHash(Context context) {
        return context.getString(R.string.commit_hash);
    }



    /**
     * Writes two lowercase hex digits per byte; a negative byte is formatted unsigned, so -1 gives
     * "ff" and 10 gives "0a", and a 32-byte SHA-256 digest becomes 64 characters.
     */
    private static String byteArrayToHexString(byte[] input) {
        Formatter formatter = new Formatter();
        for (byte b : input) {
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }

    private static String stringToSHA256HexString(String input)
        throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
        // The input is encoded as UTF-8 before hashing, so the result matches a hash of the same
        // text taken over its UTF-8 bytes.
        mDigest.update(input.getBytes("UTF-8"));

        return byteArrayToHexString(mDigest.digest());
    }

    /**
     * Compares the hashed_password resource with the SHA-256 hex of the typed password; the match
     * is case-sensitive, so the stored value must be lowercase hex. If hashing throws, the result
     * stays false.
     */
    public static boolean isPasswordCorrect(Context context, String password) {
        boolean isCorrect = false;
        try {
           isCorrect = TextUtils.equals(
                   getPassword(context), stringToSHA256HexString(password));
        }
        catch (NoSuchAlgorithmException e) {
        }
        catch (UnsupportedEncodingException e) {
        }
        return isCorrect;
    }

    public static boolean hasPassword(Context context) {
        // A password gate applies only when the hashed_password resource is non-empty.
        return !TextUtils.isEmpty(getPassword(context));
    }

    public abstract void initializeBuild();

    public abstract void launchApp();

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // The lookup runs only while the cache is empty; a NameNotFoundException is printed
            // and null returned, leaving the cache empty for the next try.
            if(packageInfo == null) {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
            return packageInfo;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Build getBuild(Context context) {
        Build build;

        final int buildType = getBuildType(context);

        // Checked only when assertions are enabled; otherwise an out-of-range value reaches the
        // default branch.
        assert buildType >= NORMAL && buildType <= ENTERPRISE
            : "Invalid build type: " + buildType;

        switch (buildType) {
            case NORMAL:
                build = new NormalBuild(context);
                break;
            case STANDALONE:
                build = new StandaloneBuild(context);
                break;
            case ENTERPRISE:
                build = new EnterpriseBuild(context);
                break;
            default:
                // Any build_type other than 0, 1 or 2 yields an InvalidBuild.
                build = new InvalidBuild(context);
                break;
        }

        return build;
    }

    public static int getBuildType(Context context) {
        return context.getResources().getInteger(R.integer.build_type);
    }

    /**
     * Example: an enterprise build with category_id 12 gives "multiguide_12"; a build type
     * matching none of the three leaves the empty string.
     */
    public static String getPlatformId(Context context) {
        String platformId = "";

        if (isEnterprise(context)) {
            platformId = "multiguide_" + context.getResources().getInteger(R.integer.category_id);
        } else if (isNormal(context)) {
            platformId = "guidebook";
        } else if (isStandalone(context)) {
            platformId = "standalone_" + context.getString(R.string.standalone_product_identifier);
        }

        return platformId;
    }

    public static String getAppId(Context context) {
        return context.getString(R.string.app_id);
    }

    /**
     * Subclasses keep the context for getContext, which their launchApp uses to start activities.
     */
    protected Build(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }



}
