/*
 * Base class for guide downloads. Subclasses supply an API path, query parameters and a parser;
 * this class fetches the guide's metadata as text and turns it into a GuideInfo. build then
 * prepares the transfer: an HTTP stream for the guide bundle and a temporary zip file in the
 * guide's bundle directory. It packs these with the info into a GuideSave, which GuideSaver later
 * copies. Failures surface as the unchecked BuildDownloadError.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.util.StreamCopier;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public abstract class GuideDownloadBuilder implements GuideSaveBuilder {

  private final Context context;
  /**
   * One OkHttpClient per builder, reused for each metadata request it makes.
   */
  private final OkHttpClient client = new OkHttpClient();

  @Override
  public GuideSaver.GuideSave build() {
    // The no-argument build fetches the metadata first, so it makes a network request before the
    // bundle is opened.
    return build(getGuideInfo());
  }

  protected GuideDownloadBuilder(Context context) {
    this.context = context;
  }

  public GuideSaver.GuideInfo getGuideInfo() {
    try {
      // An IOException is turned into the unchecked BuildDownloadError, which keeps only its
      // message.
      return parseGuideInfo(getStringResponse());
    }
    catch (IOException e) {
      throw new BuildDownloadError(e.getMessage());
    }
  }

  public GuideSaver.GuideSave build(GuideSaver.GuideInfo guideInfo) {
    return getSave(guideInfo);
  }

  protected abstract GuideSaver.GuideInfo parseGuideInfo(String response);

  protected abstract String getApiPath();

  protected abstract Map<String, String> makeParameters();

  private GuideSaver.GuideSave getSave(GuideSaver.GuideInfo guideInfo) {
    InputStreamBuilder inputStreamBuilder = new InputStreamBuilder(guideInfo.productIdentifier);
    OutputStreamBuilder outputStreamBuilder = new OutputStreamBuilder(guideInfo.productIdentifier);

    // The input is built first. Building it opens the connection and records the size, so size is
    // valid only afterwards, and the zip file is created only if the connection opened.
    InputStream inputStream = inputStreamBuilder.build();
    OutputStream outputStream = outputStreamBuilder.build();
    int size = inputStreamBuilder.size;
    File outputFile = outputStreamBuilder.outputFile;

    // The zip file is kept next to the stream pair so GuideSaver can unzip it after the copy.
    StreamCopier.CopyInfo copyInfo = new StreamCopier.CopyInfo(inputStream, outputStream, size);
    return new GuideSaver.GuideSave(copyInfo, guideInfo, outputFile);
  }

  private class InputStreamBuilder {
    private final Connection connection;
    private int size;

    private InputStreamBuilder(String productIdentifier) {
      connection = makeConnection(productIdentifier);
    }

    private Connection makeConnection(String productIdentifier) {
      // The bundle URL uses the builder host, not the API host used for metadata. For example,
      // host "h" and identifier "g1" give "h/service/v2/guides/g1/bundle/".
      String url = String.format("%s/service/v2/guides/%s/bundle/", Settings.getBuilderHost(context), productIdentifier);
      return new Connection(url, context);
    }

    private InputStream build() {
      try {
        InputStream inputStream = connection.open();
        // The size is read only after open, from the same connection.
        size = connection.getSize();
        return inputStream;
      }
      catch (IOException e) {
        throw new BuildDownloadError(context.getString(R.string.GUIDE_SELECTOR_ERROR) + ": " + e.getMessage());
      }
    }
  }

  private class OutputStreamBuilder {
    private final String productIdentifier;
    private File outputFile;

    private OutputStreamBuilder(String productIdentifier) {
      this.productIdentifier = productIdentifier;
    }

    private OutputStream build() {
      outputFile = makeOutputFileWithCleanup();
      return makeOutputStream(outputFile);
    }

    /**
     * On BuildDownloadError the whole guide bundle directory is deleted and the error is rethrown,
     * so a failed setup leaves no directory behind.
     */
    private File makeOutputFileWithCleanup() {
      File directory = null;

      try {
        directory = makeOutputDirectory();
        File file = makeOutputFile(directory);

        // createTempFile normally creates the file, and this check turns a missing file into the
        // same error.
        if (!file.exists()) {
          throw new BuildDownloadError("Failed to create bundle zip.");
        }

        return file;
      }
      // Delete the directory in case of error
      catch (BuildDownloadError e) {
        if (directory != null && directory.exists()) {
          FileUtils.deleteQuietly(directory);
        }
        throw e;
      }
    }

    private OutputStream makeOutputStream(File outputFile) {
      try {
        return new FileOutputStream(outputFile);
      }
      catch (FileNotFoundException e) {
        // This failure is a plain RuntimeException, not a BuildDownloadError, so code that catches
        // only BuildDownloadError does not see it.
        throw new RuntimeException(e);
      }
    }

    private File makeOutputFile(File directory) {
      try {
        return File.createTempFile("bundle", ".zip", directory);
      }
      catch (IOException e) {
        throw new BuildDownloadError("Failed to create bundle zip.");
      }
    }

    private File makeOutputDirectory() {
      File guideBundleDirectory = GuideBundle.getGuideBundleRootDirectory(productIdentifier, context);
      // The result of mkdirs is ignored; if the directory is missing, createTempFile fails and
      // reports the bundle-zip error.
      guideBundleDirectory.mkdirs();
      return guideBundleDirectory;
    }
  }

  private String getStringResponse() throws IOException {
    HttpUrl base = HttpUrl.parse(Settings.getAPIHost(context) + "/service/v2" + getApiPath());
    HttpUrl.Builder urlBuilder = base.newBuilder();
    // Parameters go through the URL builder, which encodes each key and value.
    for (Map.Entry<String, String> parameter : makeParameters().entrySet()) {
      urlBuilder.addQueryParameter(parameter.getKey(), parameter.getValue());
    }
    HttpUrl url = urlBuilder.build();
    Request.Builder requestBuilder = new Request.Builder().get().url(url);
    ApiUtils.setHeaders(requestBuilder, context);
    Request request = requestBuilder.build();

    Response response = client.newCall(request).execute();

    // The error text is the body if there is one, otherwise the HTTP status message, otherwise an
    // empty string, so the thrown error never carries a null message.
    if (!response.isSuccessful()) {
      String responseError = null;
      if (response.body() != null) {
        responseError = response.body().string();
      }
      if (responseError == null) {
        // Fall back to the response message
        responseError = response.message();
      }
      if (responseError == null) {
        responseError = "";
      }
      throw new BuildDownloadError(responseError);
    }
    // On success the whole body is read as a string and passed to parseGuideInfo.
    return response.body().string();
  }

  public static class BuildDownloadError extends GuideSaver.GuideSaveError {
    public BuildDownloadError(String message) {
      super(message);
    }
  }
}
