package com.sydato.android.persistence;

/**
 * Opens the app's database kept beside guide.db in a guide bundle (app_guide.db); building the
 * helper and opening it creates the file when it is missing.
 */
public class AppGuideDatabaseOpenHelperBuilder extends GuideDatabaseOpenHelperBuilder {
}
