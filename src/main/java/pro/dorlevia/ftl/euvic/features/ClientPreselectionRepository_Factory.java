/*
 * Dagger factory for a repository that has no dependencies; get and newInstance build a new
 * repository on each call.
 */
package pro.dorlevia.ftl.euvic.features;

import dagger.internal.Factory;

public final class ClientPreselectionRepository_Factory implements Factory<ClientPreselectionRepository> {
  @Override
  public ClientPreselectionRepository get() {
    return newInstance();
  }

  public static ClientPreselectionRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ClientPreselectionRepository newInstance() {
    return new ClientPreselectionRepository();
  }

  /**
   * Holder idiom: the JVM creates the one shared factory only when create first touches it.
   */
  private static final class InstanceHolder {
    private static final ClientPreselectionRepository_Factory INSTANCE = new ClientPreselectionRepository_Factory();
  }
}
