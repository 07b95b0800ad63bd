/*
 * Implementations return one GuideSaver.GuideSave for each build call.
 */
package com.sydato.android.network;

/**
 * Makes the save of one guide: where its bundle comes from and what is known about the guide.
 */
public interface GuideSaveBuilder {

    GuideSaver.GuideSave build();
}
