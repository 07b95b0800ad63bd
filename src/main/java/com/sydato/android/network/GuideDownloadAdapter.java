/*
 * Runs a guide download in two steps on background tasks: first it gets the guide details from a
 * builder, then it downloads the guide, replaces a stored preview, or skips the download. Both
 * tasks share the cached guideInfo and the error fields. Details fetched by retrieveInfo are
 * therefore reused by requestDownload, and the builder is not asked a second time. Results and
 * failures go to two listeners that can be replaced and that do nothing by default, so setting
 * them is optional. The queued DownloadGuide is kept so that cancelDownload can reach it.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.model.Venue;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.Date;

public class GuideDownloadAdapter {

  private final Context context;
  private final GuideDownloadBuilder builder;
  private GuideDetails guideInfo;
  private DownloadGuide downloadGuide;
  /**
   * Only assembleGuideInfo writes these, and only when it fails; a null result later reports
   * whatever was stored last.
   */
  private String errorMsg;
  private Exception errorException;

  /**
   * The default listeners do nothing, so the tasks can call them without a null check when the
   * caller never set one.
   */
  private InfoListener infoListener = new InfoListener() {
    public void onRetrieveInfo(GuideDetails guideInfo) {}
    public void onRetrieveInfoError(GuideDownloadError error) {}
  };
  private DownloadGuide.Listener downloadListener = new DownloadGuide.Listener() {
    public void onDownloadStarted(String productIdentifier, long guideId, long ownerId) {}
    public void onDownloadFinished(String productIdentifier, long guideId) {}
    public void onDownloadError(String productIdentifier, long guideId, String errorMessage) {}

    @Override
    public void onDownloadCancelled(String productIdentifier, long guideId, long mOwnerId) { }
  };

  public interface InfoListener {
    void onRetrieveInfo(GuideDetails guideInfo);
    void onRetrieveInfoError(GuideDownloadError error);
  }

  public GuideDownloadAdapter(Context applicationContext, GuideDownloadBuilder builder) {
    // The application context is stored, not the caller's context, because the adapter is used
    // from background tasks.
    this.context = applicationContext.getApplicationContext();
    this.builder = builder;
  }

  public GuideDownloadAdapter(Context context, GuideDetails guideInfo) {
    this.context = context.getApplicationContext();
    this.guideInfo = guideInfo;
    // guideInfo is set here, so ProcessDownload skips assembleGuideInfo; the fallback builder is a
    // public-guide builder keyed by the id narrowed to int.
    this.builder = new PublicGuideDownloadBuilder(this.guideInfo.getId().intValue(), context);
  }

  public void retrieveInfo() {
    new RetrieveInfo().queue();
  }

  public void requestDownload() {
    new ProcessDownload().queue();
  }

  public void cancelDownload() {
    // This is null until ProcessDownload has queued a download, so cancelling before then does
    // nothing.
    if (downloadGuide != null) {
      downloadGuide.cancel();
    }
  }

  public void setInfoListener(InfoListener infoListener) {
    this.infoListener = infoListener;
  }

  public void setDownloadListener(DownloadGuide.Listener downloadListener) {
    this.downloadListener = downloadListener;
  }

  /**
   * Asks the builder for guide info, which makes a network request, and wraps the result as
   * GuideDetails. On any of the three builder exceptions it records the message and exception and
   * returns null. Only the build-error message gets the localized download-failed title in front
   * of it. With no builder it also returns null and leaves the error fields as they were.
   */
  private GuideDetails assembleGuideInfo() {
    GuideInfoHolder data = null;
    if (builder != null) {
      try {
        GuideSaver.GuideInfo guideInfo = builder.getGuideInfo();
        data = new GuideInfoHolder(guideInfo);
      }
      catch (PrivateGuideDownloadBuilder.InvalidRedeemCodeException e) {
        errorMsg = e.getMessage();
        errorException = e;
      }
      catch (PublicGuideDownloadBuilder.PrivateGuideException e) {
        errorMsg = e.getMessage();
        errorException = e;
      }
      catch (GuideDownloadBuilder.BuildDownloadError e) {
        errorException = e;
        errorMsg = context.getString(R.string.DOWNLOAD_FAILED_TITLE) + " " + e.getMessage();
      }
    }
    return data;
  }

  /**
   * Presents a GuideSaver.GuideInfo as GuideDetails by reading its fields; the int guide id is
   * boxed to a Long.
   */
  private class GuideInfoHolder implements GuideDetails {

    private GuideSaver.GuideInfo info;

    public GuideInfoHolder(GuideSaver.GuideInfo info) {
      this.info = info;
    }

    @Override
    public Long getId() {
      return Long.valueOf(info.guideId);
    }

    @Override
    public String getProductIdentifier() {
      return info.productIdentifier;
    }

    @Override
    public String getName() {
      return info.name;
    }

    @Override
    public com.sydato.android.model.Venue getVenue() {
      return info.venue;
    }

    @Override
    public Date getStartDate() {
      return info.startDate;
    }

    @Override
    public Date getEndDate() {
      return info.endDate;
    }

    @Override
    public String getImage() {
      return info.icon;
    }

    @Override
    public Long getOwnerId() {
      return info.mOwnerId;
    }
  }

  private class RetrieveInfo extends Task<GuideDetails> {

    @Override
    protected GuideDetails execute() throws Task.Cancelled {
      // The result is stored in the shared field so that a later requestDownload does not fetch it
      // again.
      guideInfo = assembleGuideInfo();
      return guideInfo;
    }

    @Override
    protected void onPostExecute() {
      super.onPostExecute();

      GuideDetails info = getResult();

      // A null result means assembleGuideInfo failed or there was no builder; the wrapped
      // exception can then be null.
      if (info == null) {
        infoListener.onRetrieveInfoError(new GuideDownloadError(errorException));
      }
      else {
        infoListener.onRetrieveInfo(info);
      }
    }
  }

  private class ProcessDownload extends Task<GuideDetails> {

    @Override
    protected GuideDetails execute() throws Task.Cancelled {
      // Details are fetched only if retrieveInfo has not already stored them.
      if (guideInfo == null) {
        guideInfo = assembleGuideInfo();
      }

      if (guideInfo == null) {
        return null;
      }

      long guideId = guideInfo.getId();

      boolean guideExists = alreadyExists(guideId);
      // A guide is overwritten only if it is already stored and its identifier ends in "preview".
      // For example, a stored "abc-preview" is deleted and downloaded again, while a stored "abc"
      // is skipped.
      boolean isOverwrite = guideExists && isPreview(guideInfo.getProductIdentifier());

      if (isOverwrite) {
        // Overwriting cancels any queued download for the stored guide and deletes its bundle,
        // then falls through to downloadGuide.
        overwrite(guideId);
      }
      else if (guideExists) {
        // The guide is already on the device; report it as started and
        // return the data without downloading again.
        downloadListener.onDownloadStarted(guideInfo.getProductIdentifier(), guideInfo.getId(), guideInfo.getOwnerId());
        return guideInfo;
      }

      downloadGuide(guideInfo);

      return guideInfo;
    }

    @Override
    protected void onPostExecute() {
      super.onPostExecute();

      if (getResult() == null) {
        // No guide info was obtained, so the error carries an empty identifier, id 0, and the
        // recorded errorMsg.
        downloadListener.onDownloadError("", 0, errorMsg);
      }
    }


    private boolean alreadyExists(long id) {
      GuideSet set = GuideSet.get();
      // The id is narrowed to int because GuideSet looks guides up by int.
      return set.contains((int) id);
    }

    private boolean isPreview(String productIdentifier) {
      return productIdentifier.endsWith("preview");
    }

    private void overwrite(long guideId) {
      GuideSet set = GuideSet.get();
      // This runs only after alreadyExists returned true, so a downloaded guide with this id is
      // expected to be present.
      Guide guide = set.getDownloadedWithId((int) guideId);
      DownloadGuide.cancel(guide.getProductIdentifier());
      GuideBundle.deleteGuide(guide.getProductIdentifier(), context);
    }

    private void downloadGuide(GuideDetails guideInfo) {
      // The download is kept in the adapter field so that cancelDownload can reach it; it gets the
      // listener that is set at this moment.
      downloadGuide = new DownloadGuide(guideInfo.getProductIdentifier(), guideInfo.getId().intValue(), guideInfo.getName(), context);
      downloadGuide.setListener(downloadListener);
      downloadGuide.setGuideDetails(guideInfo);
      downloadGuide.queue();
    }
  }
}
