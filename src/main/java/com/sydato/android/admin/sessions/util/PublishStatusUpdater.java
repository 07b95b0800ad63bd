/*
 * Fetches the guide's publish status asynchronously and records whether the guide counts as
 * published. update cancels any earlier request and enqueues a new one with this object as the
 * callback. Results arrive in onResponse or onFailure, and both of them clear currentCall. On
 * success the global published flag is set and a PublishStatusUpdate event is posted so
 * subscribers can reread it.
 */
package com.sydato.android.admin.sessions.util;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.admin.util.AdminApi;
import com.sydato.android.admin.util.PublishStatus;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RetrofitProvider;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PublishStatusUpdater implements Callback<PublishStatus> {
  private Context context;
  private AdminApi api;
  private Call<PublishStatus> currentCall;

  /**
   * An empty event type whose posting is itself the signal; it is a non-static inner class, so
   * each instance belongs to an updater.
   */
  public class PublishStatusUpdate {

  }

  public PublishStatusUpdater(Context context) {
    this.api = RetrofitProvider.newBuilderApi(AdminApi.class);
    this.context = context;
  }

  public void update() {
    cancelPending();

    currentCall = api.getPublishStatus(
      (int) GlobalsUtil.GUIDE_ID,
      SessionState.getInstance(context).getData(),
      context.getResources().getString(R.string.app_id)
    );

    currentCall.enqueue(this);
  }

  public void cancelPending() {
    if (currentCall != null) {
      currentCall.cancel();
    }

    currentCall = null;
  }

  @Override
  public void onResponse(Call<PublishStatus> call, Response<PublishStatus> response) {
    currentCall = null;

    // Three statuses count as published: published, in the publishing queue and pending approval,
    // and any other status stores false. A non-2xx reply leaves the flag unchanged and posts no
    // event.
    if (response.isSuccessful()) {
      GlobalsUtil.setGuideIsPublished(
        response.body().getStatus() == PublishStatus.PUBLISHED ||
          response.body().getStatus() == PublishStatus.IN_PUBLISHING_QUEUE ||
          response.body().getStatus() == PublishStatus.PENDING_APPROVAL
      );

      EventBus.getDefault().post(new PublishStatusUpdate());
    }
  }

  @Override
  public void onFailure(Call<PublishStatus> call, Throwable t) {
    // A failure is only logged, so the flag keeps its previous value and no event is posted.
    currentCall = null;

    t.printStackTrace();
  }
}
