/*
 * Shows the login layout. When the request it launched with LoginPresenter.REQUEST_CODE comes back
 * with a forwarded code, it passes that code to its own caller and finishes. The static helpers
 * start it from a context, an activity or a fragment.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;

public class LoginActivity extends ObservableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_login);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and 648 are passed on. Any other result for this request leaves the
        // activity open.
        if (requestCode == LoginPresenter.REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                setResult(Activity.RESULT_OK);
                finish();
            }else if(resultCode == 648){
                setResult(648);
                finish();
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context , LoginActivity.class);
        // FORWARD_RESULT hands this activity the calling activity's result target, and NEW_TASK
        // allows starting it from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity , LoginActivity.class), requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        // Nothing starts if the fragment is not attached to an activity.
        if (activity != null) {
            Intent intent = new Intent(activity , LoginActivity.class);
            activity.startActivityFromFragment(fragment, intent, requestCode);
        }
    }
}
