package pro.dorlevia.ftl.euvic.features;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientPreselectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ClientPreselectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null from provide() fails here at once instead of landing in the key set.
    return Preconditions.checkNotNullFromProvides(ClientPreselectionViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ClientPreselectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ClientPreselectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
