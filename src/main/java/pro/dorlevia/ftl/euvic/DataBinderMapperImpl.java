package pro.dorlevia.ftl.euvic;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import pro.dorlevia.ftl.euvic.databinding.ActivityProfileBindingImpl;

/** The app's layout-to-binding mapper, as the data-binding compiler emits it. */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The compiler tags activity_profile's root view with this; no other layout is known here.
   */
  private static final String PROFILE_TAG = "layout/activity_profile_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.activity_profile) {
      if (PROFILE_TAG.equals(view.getTag())) {
        return new ActivityProfileBindingImpl(component, view);
      }
      // A view inflated without that tag cannot be bound.
      throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + view.getTag());
    }
    // Null hands any other layout to the remaining merged mappers.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here is bound from several root views.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 for any other tag.
    return PROFILE_TAG.equals(tag) ? R.layout.activity_profile : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return localId == BR._all ? "_all" : localId == BR.viewModel ? "viewModel" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<>(1);
    // Lets the merged mapper also consult the base adapters mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
