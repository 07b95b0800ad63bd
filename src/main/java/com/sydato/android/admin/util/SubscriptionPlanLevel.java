/*
 * Gson model that holds a guide's subscription plan name and converts it on demand into one of the
 * integer level constants, caching the result.
 */
package com.sydato.android.admin.util;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscriptionPlanLevel {

    public final static int STANDARD = 0;
    public final static int PLUS = 1;
    public final static int PREMIUM = 2;
    public final static int BRANDED = 3;
    public final static int ENTERPRISE = 4;

    @SerializedName("subscription_plan_level")
    @Expose
    private String subscriptionPlanLevel;

    /**
     * Cached numeric level; -1 means not yet resolved or the name was not recognised.
     */
    private int subscriptionPlanLevelInt = -1;

    public int getLevel() {
        // Resolution runs only while the cache is -1 and the name is non-empty. A null, empty or
        // unknown name returns -1, and because -1 is never replaced in that case, an unknown name
        // is matched again on each call.
        if (subscriptionPlanLevelInt == -1 &&  !TextUtils.isEmpty(subscriptionPlanLevel)) {
            int subscription = -1;
            // Matching is case-sensitive: "Premium" gives 2, but "premium" falls to default and
            // the method returns -1.
            switch (subscriptionPlanLevel) {
                case "Plus":
                    subscription = PLUS;
                break;
                case "Premium":
                    subscription = PREMIUM;
                break;
                case "Branded":
                    subscription = BRANDED;
                break;
                case "Enterprise":
                    subscription = ENTERPRISE;
                break;
                case "Standard":
                    subscription = STANDARD;
                break;
                default:
                break;
            }
            // Only a recognised level is copied into the cache; -1 reaches default and leaves the
            // cache unchanged.
            switch (subscription) {
                case PLUS:
                    subscriptionPlanLevelInt = PLUS;
                break;
                case PREMIUM:
                    subscriptionPlanLevelInt = PREMIUM;
                break;
                case BRANDED:
                    subscriptionPlanLevelInt = BRANDED;
                break;
                case ENTERPRISE:
                    subscriptionPlanLevelInt = ENTERPRISE;
                break;
                case STANDARD:
                    subscriptionPlanLevelInt = STANDARD;
                break;
                default:
                break;
            }
        }
        return subscriptionPlanLevelInt;
    }
}
