/*
 * Ties ScreenAddManually to its own subcomponent and files that subcomponent's factory in the
 * class-keyed injector map.
 */
package dssl.client.di.modules;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import dssl.client.screens.setup.ScreenAddManually;

@Module(subcomponents = ScreensModule_ContributeScreenAddManually.ScreenAddManuallySubcomponent.class)
public abstract class ScreensModule_ContributeScreenAddManually {
  /**
   * Private constructor: the class only carries annotations and is never instantiated.
   */
  private ScreensModule_ContributeScreenAddManually() {
  }

  /**
   * Keyed by ScreenAddManually.class, so injecting that screen looks up this factory and builds a
   * fresh subcomponent for it.
   */
  @Binds
  @IntoMap
  @ClassKey(ScreenAddManually.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ScreenAddManuallySubcomponent.Factory builder);

  /**
   * Declares no members of its own; it injects one ScreenAddManually instance through the parent's
   * bindings.
   */
  @Subcomponent
  public interface ScreenAddManuallySubcomponent extends AndroidInjector<ScreenAddManually> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ScreenAddManually> {
    }
  }
}
