/*
 * Unchecked wrapper for failures while fetching guide details; isPrivateGuideError tells a
 * private-guide rejection apart from other causes.
 */
package com.sydato.android.network;

public class GuideDownloadError extends RuntimeException {

  public GuideDownloadError(Throwable throwable) {
    super(throwable);
  }

  public boolean isPrivateGuideError(){
    return getCause() instanceof PublicGuideDownloadBuilder.PrivateGuideException;
  }
}
