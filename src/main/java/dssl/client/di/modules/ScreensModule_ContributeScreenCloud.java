/*
 * Lets dagger-android inject ScreenCloud. The module installs a subcomponent and binds its factory
 * into the map of injector factories under the screen's exact class, so the dispatching injector
 * finds it by the instance's runtime class.
 */
package dssl.client.di.modules;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import dssl.client.screens.ScreenCloud;

@Module(subcomponents = ScreensModule_ContributeScreenCloud.ScreenCloudSubcomponent.class)
public abstract class ScreensModule_ContributeScreenCloud {
  /**
   * Never instantiated: Dagger uses only the abstract binding.
   */
  private ScreensModule_ContributeScreenCloud() {
  }

  @Binds
  @IntoMap
  @ClassKey(ScreenCloud.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ScreenCloudSubcomponent.Factory builder);

  @Subcomponent
  public interface ScreenCloudSubcomponent extends AndroidInjector<ScreenCloud> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ScreenCloud> {
    }
  }
}
