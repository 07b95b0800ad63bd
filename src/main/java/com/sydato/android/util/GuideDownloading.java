/*
 * Placeholder list entry for a guide whose download is under way. It has no bundle or summary, so
 * it carries its own product identifier, id and name, and GuideSet's event handlers update its
 * size and byte progress.
 */
package com.sydato.android.util;

/**
 *  Represents a guide that is currently downloading
 */
public class GuideDownloading extends Guide {
	
    private final String productIdentifier;
    private final int guideId;
    private final String name;
    private final long mOwnerId;
    
    /**
     * Starts at Integer.MAX_VALUE, so a downloaded/size ratio stays near zero until
     * GuideSizeReceived supplies the real size.
     */
    private int size = Integer.MAX_VALUE;
    private int downloaded = 0;
    
    public GuideDownloading(String productIdentifier, int guideId, String name, long ownerId) {
        super(null, null);
        this.productIdentifier = productIdentifier;
        this.guideId = guideId;
        this.name = name;
        this.mOwnerId = ownerId;
    }

    @Override
    public String getProductIdentifier() {
        return productIdentifier;
    }

    @Override
    public int getGuideId() {
        return guideId;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }
    
}
