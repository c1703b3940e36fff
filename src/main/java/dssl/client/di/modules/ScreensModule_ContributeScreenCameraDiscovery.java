/*
 * Lets dagger-android inject ScreenCameraDiscovery. The module installs a subcomponent and binds
 * its factory into the map of injector factories under the screen's exact class, so the
 * dispatching injector finds it from the instance's runtime class.
 */
package dssl.client.di.modules;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import dssl.client.screens.setup.ScreenCameraDiscovery;

@Module(subcomponents = ScreensModule_ContributeScreenCameraDiscovery.ScreenCameraDiscoverySubcomponent.class)
public abstract class ScreensModule_ContributeScreenCameraDiscovery {
  /**
   * Never instantiated: Dagger reads only the abstract binding. A subclass of the screen would
   * need its own map entry.
   */
  private ScreensModule_ContributeScreenCameraDiscovery() {
  }

  @Binds
  @IntoMap
  @ClassKey(ScreenCameraDiscovery.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ScreenCameraDiscoverySubcomponent.Factory builder);

  @Subcomponent
  public interface ScreenCameraDiscoverySubcomponent extends AndroidInjector<ScreenCameraDiscovery> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ScreenCameraDiscovery> {
    }
  }
}
