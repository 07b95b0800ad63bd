package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.messaging.event.GuideSaveProgress;
import com.sydato.android.util.Zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

/**
 * Static functions for creating a guide bundle
 */
public class GuideBundleFactory {

    /**
     * Get a bundle if it exists in the bundle directory, otherwise, copy from assets
	 * @return Bundle - always returns a bundle, may be invalid
	 */
    public static GuideBundle getExistingOrCreateFromAssets(String productIdentifier, Context context) {
    	GuideBundle bundle = get(productIdentifier, context);
    	// Any bundle without a directory on disk is replaced by unpacking the asset zip named
    	// after the product identifier.
    	if (bundle instanceof InvalidGuideBundle) {
    		bundle = createFromAssets(productIdentifier, context);
    	}
    	return bundle;
    }

    /**
     * Return a GuideBundle, if it's invalid, an invalid GuideBundle is returned, valid or not, always a GuideBundle
     */
    public static GuideBundle get(String productIdentifier, Context context) {
        GuideBundle bundle = GuideBundle.get(productIdentifier, context);
        // The cached GuideBundle is kept, but callers receive an InvalidGuideBundle when its root
        // directory is missing.
        if (!bundle.exists()) {
            bundle = new InvalidGuideBundle(productIdentifier, context);
        }
        return bundle;
    }

    /**
     * Create a guidebundle by saving the zip stream to the guides directory, unzipping, and creating object
     * @return guide on success or an invalid guide if creation failed at any point
     */
    public static GuideBundle createFromZipFile(InputStream assetInputStream, String productIdentifier, Context context) {
        GuideBundle guide;
        try {
            File zipFile = saveGuideBundleZip(productIdentifier, assetInputStream, context);
            if (zipFile == null) {
                guide = new InvalidGuideBundle(productIdentifier, context);
            } else {
                // Extraction happens next to the zip; the bundle counts as valid only if the root
                // directory exists afterwards.
                Zip.unzip(zipFile.getAbsolutePath());
                zipFile.delete();
                guide = get(productIdentifier, context);

                if (!guide.exists()) {
                    guide = new InvalidGuideBundle(productIdentifier, context);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            guide = new InvalidGuideBundle(productIdentifier, context);
        }

        return guide;
    }

    /**
     * Create a guidebundle by copying from assets, unzipping, and creating guide object
     * @return guide on success, or an invalid guide if creation unsuccessful
     */
    public static GuideBundle createFromAssets(String productIdentifier, Context context) {
        InputStream assetInputStream = null;
        GuideBundle guide;
        try {
            assetInputStream = context.getAssets().open(productIdentifier + ".zip");
            guide = createFromZipFile(assetInputStream, productIdentifier, context);
        } catch (IOException e) {
            e.printStackTrace();
            guide = new InvalidGuideBundle(productIdentifier, context);
        } finally {
            try {
                // assetInputStream stays null when open fails; the resulting exception is
                // swallowed here together with close failures.
                assetInputStream.close();
            } catch (Exception e) {
                // ignore, may be a null exception
            }
        }

        return guide;
    }

    /**
     * create a new directory for the guide and copy zip file to it.
     * @throws IOException
     */
    private static File saveGuideBundleZip(String productIdentifier, InputStream inputStream, Context context) throws IOException {
        FileOutputStream outputStream;

        String guideDirPath = GuideBundle.getGuideBundleRootPath(productIdentifier, context);
        // ensure directory exists
        File guideDir = new File(guideDirPath);
        guideDir.mkdirs();

        // The zip is written inside the guide's own root directory under a unique temporary name,
        // so concurrent saves do not share a file.
        File temp = File.createTempFile("bundle", ".zip", guideDir);

        outputStream = new FileOutputStream(temp);
        // Every chunk written to the file also posts a progress event with the running total of
        // bytes.
        IOUtils.copyLarge(inputStream, new DownloadOut(productIdentifier, outputStream));
        return temp;
    }

    private static class DownloadOut extends CountingOutputStream {
        private final String productIdentifier;
        /**
         * An int counter wraps past about 2 GB; the running total is only used for progress
         * events.
         */
        private int bytesDownloaded = 0;

        public DownloadOut(String productIdentifier, OutputStream out) {
            super(out);
            this.productIdentifier = productIdentifier;
        }

        @Override
        protected void afterWrite(int n) throws IOException {
            super.afterWrite(n);

            bytesDownloaded += n;
            notifyProgressUpdated(bytesDownloaded, productIdentifier);
        }
    }

    private static void notifyProgressUpdated(int bytesDownloaded, String productIdentifier) {
        GuideSaveProgress event = new GuideSaveProgress(productIdentifier, bytesDownloaded);
        event.post();
    }
}
