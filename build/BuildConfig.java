package de.meldalio.tanken;

/** Build settings, written by the build (maven-resources-plugin filters this file; values are in pom.xml). */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.meldalio.tanken";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = ${app.versionCode};
  public static final String VERSION_NAME = "${app.versionName}";
  public static final boolean AD_ICON_URL_CHOOSER = false;
  /** Base URLs: the replacement server in stubs/server on this machine. */
  public static final String API_BASE_URL = "${app.serverUrl}api/";
  public static final String DIRECTIONS_BASE_URL = "${app.serverUrl}directions/";
  public static final String LEGACY_BASE_URL = "${app.serverUrl}legacy/";
}
