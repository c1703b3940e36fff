/*
 * Lets dagger-android inject ScreenVideo2. The module installs a subcomponent and binds its
 * factory into the map of injector factories under the screen's exact class, so the dispatching
 * injector finds it by the instance's runtime class.
 */
package dssl.client.di.modules;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import dssl.client.screens.ScreenVideo2;

@Module(subcomponents = ScreensModule_ContributeScreenVideo2.ScreenVideo2Subcomponent.class)
public abstract class ScreensModule_ContributeScreenVideo2 {
  /**
   * Never instantiated: Dagger uses only the abstract binding.
   */
  private ScreensModule_ContributeScreenVideo2() {
  }

  @Binds
  @IntoMap
  @ClassKey(ScreenVideo2.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ScreenVideo2Subcomponent.Factory builder);

  @Subcomponent
  public interface ScreenVideo2Subcomponent extends AndroidInjector<ScreenVideo2> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ScreenVideo2> {
    }
  }
}
