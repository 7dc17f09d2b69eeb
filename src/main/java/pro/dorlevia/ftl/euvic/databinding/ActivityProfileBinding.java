/*
 * Holds typed references to the views of the activity_profile layout and to the ProfileViewModel
 * bound to it. It also offers static factories that either inflate that layout or bind a view that
 * is already inflated. The factories without a component argument pass DataBindingUtil's default
 * component on to the deprecated overloads. Those overloads call ViewDataBinding.inflateInternal
 * or bind with R.layout.activity_profile. The concrete subclass supplies setViewModel and fills
 * every view field through the protected constructor, and getViewModel only returns what that
 * setter stored.
 */
package pro.dorlevia.ftl.euvic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pro.dorlevia.ftl.euvic.R;
import pro.dorlevia.ftl.euvic.activities.ProfileViewModel;

public abstract class ActivityProfileBinding extends ViewDataBinding {
  @NonNull
  public final View headerProfile;

  @NonNull
  public final View rulerFirst;

  @NonNull
  public final View rulerSecond;

  @NonNull
  public final View rulerThird;

  @NonNull
  public final TextView textAppInfo;

  @NonNull
  public final TextView textAppPublisher;

  @NonNull
  public final TextView textAppPublisherLabel;

  @NonNull
  public final TextView textAppVersion;

  @NonNull
  public final TextView textAppVersionLabel;

  @NonNull
  public final TextView textFirstName;

  @NonNull
  public final TextView textFirstNameLabel;

  @NonNull
  public final TextView textLastName;

  @NonNull
  public final TextView textLastNameLabel;

  @NonNull
  public final TextView textLegalInfo;

  @NonNull
  public final TextView textNightModeLabel;

  @NonNull
  public final TextView textPolicyLink;

  @NonNull
  public final TextView textPolicyLinkLabel;

  @NonNull
  public final TextView textUserEmail;

  @NonNull
  public final TextView textUserEmailLabel;

  @NonNull
  public final TextView textUserPhone;

  @NonNull
  public final TextView textUserPhoneLabel;

  @NonNull
  public final TextView textUserPlanBuilder;

  @NonNull
  public final TextView textUserPlanBuilderLabel;

  @NonNull
  public final TextView textUserProfile;

  @Bindable
  protected ProfileViewModel mViewModel;

  /**
   * Hands the component, the root and the count of observed local fields to ViewDataBinding, then
   * stores each view as given. Many arguments share the type View or TextView, so swapping two of
   * them would still compile but would wire the wrong view.
   */
  protected ActivityProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View headerProfile, View rulerFirst, View rulerSecond, View rulerThird, TextView textAppInfo,
      TextView textAppPublisher, TextView textAppPublisherLabel, TextView textAppVersion,
      TextView textAppVersionLabel, TextView textFirstName, TextView textFirstNameLabel,
      TextView textLastName, TextView textLastNameLabel, TextView textLegalInfo,
      TextView textNightModeLabel, TextView textPolicyLink, TextView textPolicyLinkLabel,
      TextView textUserEmail, TextView textUserEmailLabel, TextView textUserPhone,
      TextView textUserPhoneLabel, TextView textUserPlanBuilder, TextView textUserPlanBuilderLabel,
      TextView textUserProfile) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerProfile = headerProfile;
    this.rulerFirst = rulerFirst;
    this.rulerSecond = rulerSecond;
    this.rulerThird = rulerThird;
    this.textAppInfo = textAppInfo;
    this.textAppPublisher = textAppPublisher;
    this.textAppPublisherLabel = textAppPublisherLabel;
    this.textAppVersion = textAppVersion;
    this.textAppVersionLabel = textAppVersionLabel;
    this.textFirstName = textFirstName;
    this.textFirstNameLabel = textFirstNameLabel;
    this.textLastName = textLastName;
    this.textLastNameLabel = textLastNameLabel;
    this.textLegalInfo = textLegalInfo;
    this.textNightModeLabel = textNightModeLabel;
    this.textPolicyLink = textPolicyLink;
    this.textPolicyLinkLabel = textPolicyLinkLabel;
    this.textUserEmail = textUserEmail;
    this.textUserEmailLabel = textUserEmailLabel;
    this.textUserPhone = textUserPhone;
    this.textUserPhoneLabel = textUserPhoneLabel;
    this.textUserPlanBuilder = textUserPlanBuilder;
    this.textUserPlanBuilderLabel = textUserPlanBuilderLabel;
    this.textUserProfile = textUserProfile;
  }

  /**
   * Callers should set the model through this method rather than by writing mViewModel. The
   * implementation also marks the views dirty and schedules a rebind, and a plain field write does
   * neither.
   */
  public abstract void setViewModel(@Nullable ProfileViewModel viewModel);

  @Nullable
  public ProfileViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters; with true, the inflated layout
   * is also added to root.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate path that takes a parent ends here; component may be null, as the annotation
   * allows.
   */
  @NonNull
  @Deprecated
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityProfileBinding>inflateInternal(inflater, R.layout.activity_profile, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the caller must place getRoot() into the view
   * tree itself.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityProfileBinding>inflateInternal(inflater, R.layout.activity_profile, null, false, component);
  }

  /**
   * Binds to a view already inflated from activity_profile instead of inflating a new one; the
   * cast below assumes the view came from that layout.
   */
  public static ActivityProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityProfileBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityProfileBinding)bind(component, view, R.layout.activity_profile);
  }
}
