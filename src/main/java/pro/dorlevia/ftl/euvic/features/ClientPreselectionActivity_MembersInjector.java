/*
 * Dagger members injector that fills the activity's apiSelector field; injectMembers fetches an
 * ApiSelector from the provider and passes it to the static injectApiSelector, which can also be
 * called on its own.
 */
package pro.dorlevia.ftl.euvic.features;

import dagger.MembersInjector;

import javax.inject.Provider;

import pro.dorlevia.ftl.euvic.core.config.ApiSelector;

public final class ClientPreselectionActivity_MembersInjector implements MembersInjector<ClientPreselectionActivity> {
  private final Provider<ApiSelector> apiSelectorProvider;

  public ClientPreselectionActivity_MembersInjector(Provider<ApiSelector> apiSelectorProvider) {
    this.apiSelectorProvider = apiSelectorProvider;
  }

  public static MembersInjector<ClientPreselectionActivity> create(
      Provider<ApiSelector> apiSelectorProvider) {
    return new ClientPreselectionActivity_MembersInjector(apiSelectorProvider);
  }

  @Override
  public void injectMembers(ClientPreselectionActivity instance) {
    // The provider is asked on every injection, so whether instances are shared depends on how
    // that provider is scoped.
    injectApiSelector(instance, apiSelectorProvider.get());
  }

  public static void injectApiSelector(ClientPreselectionActivity instance,
      ApiSelector apiSelector) {
    // Assigns the field directly, so apiSelector cannot be private.
    instance.apiSelector = apiSelector;
  }
}
