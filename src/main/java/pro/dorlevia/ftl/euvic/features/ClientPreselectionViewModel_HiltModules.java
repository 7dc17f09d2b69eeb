package pro.dorlevia.ftl.euvic.features;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ClientPreselectionViewModel_HiltModules {
  private ClientPreselectionViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key must equal the string from KeyModule, or the view model factory cannot find this
     * binding.
     */
    @Binds
    @IntoMap
    @StringKey("pro.dorlevia.ftl.euvic.features.ClientPreselectionViewModel")
    public abstract ViewModel binds(ClientPreselectionViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the class name to the set of view model keys; it must match the BindsModule key
     * exactly.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "pro.dorlevia.ftl.euvic.features.ClientPreselectionViewModel";
    }
  }
}
