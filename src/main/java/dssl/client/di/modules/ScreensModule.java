package dssl.client.di.modules;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;
import dssl.client.screens.ScreenCloud;
import dssl.client.screens.ScreenVideo2;

/**
 * The screens that inject themselves (AndroidSupportInjection.inject).
 */
@Module
public abstract class ScreensModule {
  @ContributesAndroidInjector
  abstract ScreenCloud contributeScreenCloud();

  @ContributesAndroidInjector
  abstract ScreenVideo2 contributeScreenVideo2();
}
