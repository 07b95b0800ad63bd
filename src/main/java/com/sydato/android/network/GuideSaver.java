/*
 * Copies a prepared guide bundle from its stream into the zip file through StreamCopier, unzips
 * it, deletes the zip and builds a Guide from the resulting bundle. Progress is posted as events:
 * start with the guide details and size, progress updates, then completion with the saved guide or
 * a failure. A GuideSaveError or CancelException deletes the guide's bundle directory, posts a
 * failure event and is rethrown, so the caller still receives it.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.messaging.event.GuideSaveComplete;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.messaging.event.GuideSaveProgress;
import com.sydato.android.messaging.event.GuideSaveStarted;
import com.sydato.android.messaging.event.GuideSizeReceived;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.model.Venue;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.util.Guide;
import com.sydato.android.util.StreamCopier;
import com.sydato.android.util.Zip;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class GuideSaver extends StreamCopier {

  private final GuideSave save;

  public GuideSaver(GuideSave save) {
    super(save.copyInfo);
    this.save = save;
  }

  /**
   * Only GuideSaveError and CancelException trigger cleanup; any other runtime exception passes
   * through without it.
   */
  public Guide save(Context context) {
    try {
      return saveInternal(context);
    }
    catch (GuideSaveError e) {
      handleException(context, e);
      throw e;
    }
    catch (CancelException e) {
      handleException(context, e);
      throw e;
    }
  }

  protected Guide getSavedGuide(Context context) {
    GuideBundle guideBundle = GuideBundleFactory.get(save.guideInfo.productIdentifier, context);
    GuideSummary guideSummary = new GuideSummary(save.guideInfo.productIdentifier, context);
    Guide guide = new Guide(guideBundle, guideSummary);
    // The completion event carries one Guide, and the caller gets a second one built from the same
    // bundle and summary.
    new GuideSaveComplete(guide).post();
    return new Guide(guideBundle, guideSummary);
  }

  @Override
  protected void onStarted(int size) {
    new GuideSaveStarted(save.guideInfo.productIdentifier, save.guideInfo.guideId, save.guideInfo.name, save.guideInfo.mOwnerId).post();
    // The size comes from copyInfo, which the builder took from the connection, not from the size
    // argument.
    new GuideSizeReceived(save.guideInfo.productIdentifier, save.copyInfo.size).post();
  }

  @Override
  protected void onProgress(int progress) {
    new GuideSaveProgress(save.guideInfo.productIdentifier, progress).post();
  }

  private void handleException(Context context, RuntimeException e) {
    save.deleteDirectory(context);
    new GuideSaveFailed(save.guideInfo.productIdentifier, save.guideInfo.guideId).post();
  }

  private Guide saveInternal(Context context) {
    // The steps run in order: copy, unzip, delete the zip, then read the bundle. The zip has to be
    // extracted before it is deleted.
    copyWithCleanup(context);
    save.unzip();
    save.deleteZip();
    Guide savedGuide = getSavedGuide(context);
    return savedGuide;
  }

  /**
   * If the copy fails, the directory is deleted and copyInfo is closed before the error is
   * rethrown as a GuideSaveError. save then deletes the directory again and posts the failure.
   */
  private void copyWithCleanup(Context context) {
    try {
      copy();
    }
    catch (CopyFailedException e) {
      save.deleteDirectory(context);
      save.copyInfo.close();
      throw new GuideSaveError(e);
    }
  }

  /**
   * Holds everything one save needs: the stream pair with its size, the guide metadata, and the
   * zip file to write and then extract.
   */
  public static class GuideSave {

    public final CopyInfo copyInfo;
    public final GuideInfo guideInfo;

    private final File zipFile;

    public GuideSave(CopyInfo copyInfo, GuideInfo guideInfo, File zipFile) {
      this.copyInfo = copyInfo;
      this.guideInfo = guideInfo;
      this.zipFile = zipFile;
    }

    private void unzip() {
      try {
        Zip.unzip(zipFile.getAbsolutePath());
      }
      catch (IOException e) {
        throw new GuideSaveError("Unzip failed: " + e.getMessage());
      }
    }

    private void deleteZip() {
      if (zipFile.exists()) {
        FileUtils.deleteQuietly(zipFile);
      }
    }

    /**
     * Deletes the whole bundle root for the product, not just the zip, so partly extracted files
     * are removed too.
     */
    private void deleteDirectory(Context context) {
      File root = GuideBundle.getGuideBundleRootDirectory(guideInfo.productIdentifier, context);
      if (root.exists()) {
        FileUtils.deleteQuietly(root);
      }
    }
  }

  /**
   * Immutable guide metadata. The Builder constructor takes the required fields, and the optional
   * ones are set by chained calls.
   */
  public static class GuideInfo {

    public final String productIdentifier;
    public final int guideId;
    public final String name;
    public final boolean isPreview;
    public final Venue venue;
    public final Date startDate;
    public final Date endDate;
    public final String icon;
    public final long mOwnerId;

    private GuideInfo(Builder builder) {
      productIdentifier = builder.productIdentifier;
      guideId = builder.guideId;
      name = builder.name;
      isPreview = builder.isPreview;
      venue = builder.venue;
      startDate = builder.startDate;
      endDate = builder.endDate;
      icon = builder.icon;
      mOwnerId = builder.ownerId;
    }

    public static class Builder {

      private final String productIdentifier;
      private final int guideId;
      private final String name;
      private final boolean isPreview;
      private Venue venue;
      private Date startDate;
      private Date endDate;
      private String icon;
      private long ownerId;

      public Builder(String productIdentifier, int guideId, String name, boolean isPreview) {
        this.productIdentifier = productIdentifier;
        this.guideId = guideId;
        this.name = name;
        this.isPreview = isPreview;
      }

      public Builder venue(Venue venue) {
        this.venue = venue;
        return this;
      }

      public Builder dates(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
      }

      public Builder icon(String icon) {
        this.icon = icon;
        return this;
      }

      public Builder ownerId(Long ownerId) {
        // Unboxing throws NullPointerException for a null argument; if this method is never
        // called, ownerId stays 0.
        this.ownerId = ownerId.longValue();
        return this;
      }

      public GuideInfo build() {
        return new GuideInfo(this);
      }
    }
  }

  /**
   * Unchecked, so it can propagate out of save and the builders without throws clauses.
   */
  public static class GuideSaveError extends RuntimeException {

    public GuideSaveError(Throwable throwable) {
      super(throwable);
    }

    public GuideSaveError(String message) {
      super(message);
    }
  }
}
