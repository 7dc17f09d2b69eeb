/*
 * Dagger factory that builds ClientPreselectionViewModel from a repository provider; create wraps
 * the provider, get pulls a repository and delegates to newInstance.
 */
package pro.dorlevia.ftl.euvic.features;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClientPreselectionViewModel_Factory implements Factory<ClientPreselectionViewModel> {
  private final Provider<ClientPreselectionRepository> repositoryProvider;

  public ClientPreselectionViewModel_Factory(
      Provider<ClientPreselectionRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ClientPreselectionViewModel get() {
    // Each call fetches a repository and constructs a new view model; nothing is cached here, so
    // any sharing comes from the provider's scope.
    return newInstance(repositoryProvider.get());
  }

  public static ClientPreselectionViewModel_Factory create(
      Provider<ClientPreselectionRepository> repositoryProvider) {
    return new ClientPreselectionViewModel_Factory(repositoryProvider);
  }

  /**
   * Static path for callers that already hold a repository.
   */
  public static ClientPreselectionViewModel newInstance(
      ClientPreselectionRepository repository) {
    return new ClientPreselectionViewModel(repository);
  }
}
