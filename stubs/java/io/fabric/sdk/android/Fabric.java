// Stand-in for Fabric (io.fabric.sdk.android.Fabric), which is not served: it starts no remote
// service and logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        Log.i("Fabric", "with " + Arrays.toString(kits));
    }
}
