package pro.dorlevia.ftl.euvic;

/** Binding ids, as the data-binding compiler would emit them for activity_profile. */
public class BR {
  /**
   * 0 means all properties; viewModel is activity_profile's only variable.
   */
  public static final int _all = 0;

  public static final int viewModel = 1;
}
