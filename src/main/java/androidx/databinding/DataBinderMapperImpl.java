package androidx.databinding;

/** The mapper DataBindingUtil loads, as the data-binding compiler emits it: it delegates to the app's. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Without this, DataBindingUtil finds no binding for the app's layouts.
    addMapper(new pro.dorlevia.ftl.euvic.DataBinderMapperImpl());
  }
}
