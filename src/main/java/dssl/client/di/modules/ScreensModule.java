/*
 * Lists four screens for member injection; each abstract method is never called but yields a
 * subcomponent whose injector fills that screen's injected fields.
 */
package dssl.client.di.modules;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;
import dssl.client.screens.ScreenCloud;
import dssl.client.screens.ScreenVideo2;
import dssl.client.screens.setup.ScreenAddManually;
import dssl.client.screens.setup.ScreenCameraDiscovery;

/**
 * The screens that inject themselves (AndroidSupportInjection.inject).
 */
@Module
public abstract class ScreensModule {
  /**
   * A screen that calls AndroidSupportInjection.inject without a method here finds no injector
   * factory for its class, and injection fails at runtime.
   */
  @ContributesAndroidInjector
  abstract ScreenCloud contributeScreenCloud();

  @ContributesAndroidInjector
  abstract ScreenVideo2 contributeScreenVideo2();

  @ContributesAndroidInjector
  abstract ScreenCameraDiscovery contributeScreenCameraDiscovery();

  @ContributesAndroidInjector
  abstract ScreenAddManually contributeScreenAddManually();
}
