package pro.dorlevia.ftl.euvic.features;

/**
 * Hilt's component implements this so the activity can inject its fields without knowing the
 * generated component type.
 */
public interface ClientPreselectionActivity_GeneratedInjector {
  void injectClientPreselectionActivity(ClientPreselectionActivity clientPreselectionActivity);
}
