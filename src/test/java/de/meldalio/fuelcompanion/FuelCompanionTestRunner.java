/*
 * Robolectric runner whose manifest is described by a properties file on the test classpath. The
 * factory reads that file each time Robolectric asks for a manifest, so the file must exist before
 * the tests run. A read error surfaces as UncheckedIOException.
 */
package de.meldalio.fuelcompanion;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;

/**
 * Runs the older generation as its own program: its manifest (FCApplication, its launcher) and the
 * resource apk linked with it (build/android-res.sh writes fuelcompanion/test_config.properties).
 */
public class FuelCompanionTestRunner extends RobolectricTestRunner {
  public FuelCompanionTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected ManifestFactory getManifestFactory(Config config) {
    return c -> {
      Properties p = new Properties();
      try (InputStream in = FuelCompanionTestRunner.class.getClassLoader()
          .getResourceAsStream("fuelcompanion/test_config.properties")) {
        p.load(in);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      // The two nulls leave the resource and asset directories unset, and the empty list names no
      // libraries, so resources come only from the linked apk.
      return new ManifestIdentifier(p.getProperty("android_custom_package"),
          Paths.get(p.getProperty("android_merged_manifest")), null, null, Collections.emptyList(),
          Paths.get(p.getProperty("android_resource_apk")));
    };
  }
}
