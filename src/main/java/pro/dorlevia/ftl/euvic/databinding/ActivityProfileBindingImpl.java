/*
 * Keeps the profile screen's views in step with a ProfileViewModel, tracking changed inputs in the
 * mDirtyFlags bit mask and rewriting only the views those inputs feed. setViewModel, invalidateAll
 * and LiveData change notifications routed through onFieldChange set bits in the mask and ask for
 * a rebind. executeBindings takes and clears the mask under the object's lock, re-reads each
 * LiveData whose own bit, the model bit or the full-refresh bit is set, re-registers it and writes
 * its value into the matching TextView. Three radio buttons get their checked state from
 * isModeSelected and send clicks, by source id, to night-mode methods through
 * _internalCallbackOnClick.
 */
package pro.dorlevia.ftl.euvic.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import pro.dorlevia.ftl.euvic.BR;
import pro.dorlevia.ftl.euvic.R;
import pro.dorlevia.ftl.euvic.generated.callback.OnClickListener;

/**
 * Implements OnClickListener.Listener so the three click listeners built in the constructor can
 * call back into _internalCallbackOnClick with their source ids.
 */
public class ActivityProfileBindingImpl extends ActivityProfileBinding implements pro.dorlevia.ftl.euvic.generated.callback.OnClickListener.Listener {

    /**
     * Stays null, so mapBindings is given no included layouts to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the id of each view that has no bound expression to its slot in the bindings array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These views take slots 12 to 27. Slots 0 to 11 hold the root, the three radio buttons
        // and the eight bound text views, so there are 28 slots in all, matching the size passed
        // to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_profile, 12);
        sViewsWithIds.put(R.id.text_user_profile, 13);
        sViewsWithIds.put(R.id.ruler_first, 14);
        sViewsWithIds.put(R.id.text_first_name_label, 15);
        sViewsWithIds.put(R.id.text_last_name_label, 16);
        sViewsWithIds.put(R.id.text_user_phone_label, 17);
        sViewsWithIds.put(R.id.text_user_email_label, 18);
        sViewsWithIds.put(R.id.text_user_plan_builder_label, 19);
        sViewsWithIds.put(R.id.text_app_info, 20);
        sViewsWithIds.put(R.id.ruler_second, 21);
        sViewsWithIds.put(R.id.text_app_version_label, 22);
        sViewsWithIds.put(R.id.text_app_publisher_label, 23);
        sViewsWithIds.put(R.id.text_legal_info, 24);
        sViewsWithIds.put(R.id.ruler_third, 25);
        sViewsWithIds.put(R.id.text_policy_link_label, 26);
        sViewsWithIds.put(R.id.text_night_mode_label, 27);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Slots 10, 11 and 9 take their checked state from isModeSelected(2), (1) and (-1) and send
     * clicks to callbacks 2, 3 and 1.
     */
    @NonNull
    private final android.widget.RadioButton mboundView10;
    @NonNull
    private final android.widget.RadioButton mboundView11;
    @NonNull
    private final android.widget.RadioButton mboundView9;
    // listeners
    private final View.OnClickListener mCallback2;
    /**
     * Source ids 1, 2 and 3 make _internalCallbackOnClick call nightModeSystemClicked,
     * nightModeAlwaysClicked and nightModeNeverClicked.
     */
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback3;

    public ActivityProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a 28-entry array using sIncludes and sViewsWithIds
        // before the private constructor casts each slot to its typed field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private ActivityProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the number of LiveData fields this binding observes, local ids 0 to 7, the cases of
        // onFieldChange. Each slot index cast here must agree with sViewsWithIds: slot 1 becomes
        // textFirstName, slot 12 headerProfile and slot 13 textUserProfile.
        super(bindingComponent, root, 8
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[25]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[13]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root and the eleven bound child views, twelve in all, have their tags reset to null
        // once captured; the views in slots 12 to 27 are not touched.
        this.mboundView0.setTag(null);
        this.mboundView10 = (android.widget.RadioButton) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.RadioButton) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView9 = (android.widget.RadioButton) bindings[9];
        this.mboundView9.setTag(null);
        this.textAppPublisher.setTag(null);
        this.textAppVersion.setTag(null);
        this.textFirstName.setTag(null);
        this.textLastName.setTag(null);
        this.textPolicyLink.setTag(null);
        this.textUserEmail.setTag(null);
        this.textUserPhone.setTag(null);
        this.textUserPlanBuilder.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        mCallback3 = new OnClickListener(this, 3);
        // Schedules the first full pass; without it the views would keep their layout defaults
        // until some other change marked them dirty.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing drops any pending bits. Nothing is lost, because
                // every mask tested in executeBindings includes 0x200, so all texts, checked
                // states and listeners are rewritten.
                mDirtyFlags = 0x200L;
        }
        // The views change only when the requested rebind runs executeBindings.
        requestRebind();
    }

    /**
     * True whenever any dirty bit is set; the all-ones initial value of mDirtyFlags makes it true
     * before the first pass.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // BR.viewModel is the id that setViewModel reports through notifyPropertyChanged; any other id is not
        // handled and returns false.
        if (BR.viewModel == variableId) {
            // The cast throws ClassCastException for an object that is not a ProfileViewModel;
            // null passes through and clears the model.
            setViewModel((pro.dorlevia.ftl.euvic.activities.ProfileViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable pro.dorlevia.ftl.euvic.activities.ProfileViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Sets only the model bit 0x100. Every data mask includes it, so all eight texts and
            // three checked states are recomputed, but the 0x200-only listener block is skipped.
            mDirtyFlags |= 0x100L;
        }
        // Tells observers of this binding's viewModel property about the change, then
        // requestRebind schedules executeBindings.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index that executeBindings gave to updateLiveDataRegistration. The
        // method returns true only when a handler set a dirty bit, and an unknown id returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPolicyLink((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelPhoneNumber((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelEmail((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelPublisher((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelAppVersion((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelPlanBuilder((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelUserLastName((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelUserFirstName((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler sets one bit for its LiveData, bit n for local field n, from policyLink 0x1 to
     * userFirstName 0x80, and only when fieldId is BR._all; any other fieldId returns false.
     */
    private boolean onChangeViewModelPolicyLink(androidx.lifecycle.LiveData<java.lang.String> ViewModelPolicyLink, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPhoneNumber(androidx.lifecycle.LiveData<java.lang.String> ViewModelPhoneNumber, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmail(androidx.lifecycle.LiveData<java.lang.String> ViewModelEmail, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPublisher(androidx.lifecycle.LiveData<java.lang.String> ViewModelPublisher, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAppVersion(androidx.lifecycle.LiveData<java.lang.String> ViewModelAppVersion, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPlanBuilder(androidx.lifecycle.LiveData<java.lang.String> ViewModelPlanBuilder, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUserLastName(androidx.lifecycle.LiveData<java.lang.String> ViewModelUserLastName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x80 is the highest per-field bit; bits 8 and 9 belong to the model and to the full refresh.
     */
    private boolean onChangeViewModelUserFirstName(androidx.lifecycle.LiveData<java.lang.String> ViewModelUserFirstName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the mask inside one lock. A change that arrives while this pass runs
        // then sets a fresh bit and causes another pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelPolicyLinkGetValue = null;
        java.lang.String viewModelPhoneNumberGetValue = null;
        boolean viewModelIsModeSelectedInt1 = false;
        java.lang.String viewModelEmailGetValue = null;
        java.lang.String viewModelPublisherGetValue = null;
        java.lang.String viewModelAppVersionGetValue = null;
        java.lang.String viewModelPlanBuilderGetValue = null;
        boolean viewModelIsModeSelectedIntN1 = false;
        boolean viewModelIsModeSelected2 = false;
        java.lang.String viewModelUserLastNameGetValue = null;
        java.lang.String viewModelUserFirstNameGetValue = null;
        // Reads mViewModel once so the whole pass uses one model; with a null model every value
        // keeps its null or false default.
        pro.dorlevia.ftl.euvic.activities.ProfileViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.lang.String> viewModelPolicyLink = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelPhoneNumber = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelEmail = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelPublisher = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelAppVersion = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelPlanBuilder = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelUserLastName = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelUserFirstName = null;

        // 0x3ff covers all ten bits; the checks inside narrow it to one field each.
        if ((dirtyFlags & 0x3ffL) != 0) {


            // Example: 0x301 is policyLink's 0x1 plus the model bit 0x100 plus the full-refresh
            // bit 0x200. A change only to phoneNumber (0x2) skips this block, while setViewModel
            // (0x100) enters it.
            if ((dirtyFlags & 0x301L) != 0) {

                    // read viewModel.policyLink
                    viewModelPolicyLink = (viewModel != null) ? viewModel.getPolicyLink() : null;
                    // Registers slot 0 with the current LiveData, or null, moving the observer off
                    // any earlier model's LiveData. Without this call, later policyLink changes
                    // would not reach onFieldChange.
                    updateLiveDataRegistration(0, viewModelPolicyLink);


                    // A null LiveData, or one holding no value yet, leaves the text null.
                    if (viewModelPolicyLink != null) {
                        // read viewModel.policyLink.getValue()
                        viewModelPolicyLinkGetValue = viewModelPolicyLink.getValue();
                    }
            }
            if ((dirtyFlags & 0x302L) != 0) {

                    // read viewModel.phoneNumber
                    viewModelPhoneNumber = (viewModel != null) ? viewModel.getPhoneNumber() : null;
                    updateLiveDataRegistration(1, viewModelPhoneNumber);


                    if (viewModelPhoneNumber != null) {
                        // read viewModel.phoneNumber.getValue()
                        viewModelPhoneNumberGetValue = viewModelPhoneNumber.getValue();
                    }
            }
            if ((dirtyFlags & 0x304L) != 0) {

                    // read viewModel.email
                    viewModelEmail = (viewModel != null) ? viewModel.getEmail() : null;
                    updateLiveDataRegistration(2, viewModelEmail);


                    if (viewModelEmail != null) {
                        // read viewModel.email.getValue()
                        viewModelEmailGetValue = viewModelEmail.getValue();
                    }
            }
            if ((dirtyFlags & 0x308L) != 0) {

                    // read viewModel.publisher
                    viewModelPublisher = (viewModel != null) ? viewModel.getPublisher() : null;
                    updateLiveDataRegistration(3, viewModelPublisher);


                    if (viewModelPublisher != null) {
                        // read viewModel.publisher.getValue()
                        viewModelPublisherGetValue = viewModelPublisher.getValue();
                    }
            }
            if ((dirtyFlags & 0x310L) != 0) {

                    // read viewModel.appVersion
                    viewModelAppVersion = (viewModel != null) ? viewModel.getAppVersion() : null;
                    updateLiveDataRegistration(4, viewModelAppVersion);


                    if (viewModelAppVersion != null) {
                        // read viewModel.appVersion.getValue()
                        viewModelAppVersionGetValue = viewModelAppVersion.getValue();
                    }
            }
            // Every field follows this pattern: its mask is its own bit plus 0x300, and its
            // registration slot equals the bit's position, here slot 5 and 0x20.
            if ((dirtyFlags & 0x320L) != 0) {

                    // read viewModel.planBuilder
                    viewModelPlanBuilder = (viewModel != null) ? viewModel.getPlanBuilder() : null;
                    updateLiveDataRegistration(5, viewModelPlanBuilder);


                    if (viewModelPlanBuilder != null) {
                        // read viewModel.planBuilder.getValue()
                        viewModelPlanBuilderGetValue = viewModelPlanBuilder.getValue();
                    }
            }
            if ((dirtyFlags & 0x340L) != 0) {

                    // read viewModel.userLastName
                    viewModelUserLastName = (viewModel != null) ? viewModel.getUserLastName() : null;
                    updateLiveDataRegistration(6, viewModelUserLastName);


                    if (viewModelUserLastName != null) {
                        // read viewModel.userLastName.getValue()
                        viewModelUserLastNameGetValue = viewModelUserLastName.getValue();
                    }
            }
            if ((dirtyFlags & 0x380L) != 0) {

                    // read viewModel.userFirstName
                    viewModelUserFirstName = (viewModel != null) ? viewModel.getUserFirstName() : null;
                    updateLiveDataRegistration(7, viewModelUserFirstName);


                    if (viewModelUserFirstName != null) {
                        // read viewModel.userFirstName.getValue()
                        viewModelUserFirstNameGetValue = viewModelUserFirstName.getValue();
                    }
            }
        }
        // The checked states depend only on the model bit and the full-refresh bit. isModeSelected
        // is called directly and not observed, so nothing re-runs these calls unless setViewModel
        // or invalidateAll sets those bits.
        if ((dirtyFlags & 0x300L) != 0) {

                // With a null model all three buttons are set unchecked.
                if (viewModel != null) {
                    // read viewModel.isModeSelected(1)
                    viewModelIsModeSelectedInt1 = viewModel.isModeSelected(1);
                    // read viewModel.isModeSelected(-1)
                    viewModelIsModeSelectedIntN1 = viewModel.isModeSelected(-1);
                    // read viewModel.isModeSelected(2)
                    viewModelIsModeSelected2 = viewModel.isModeSelected(2);
                }
            CompoundButtonBindingAdapter.setChecked(this.mboundView10, viewModelIsModeSelected2);
            CompoundButtonBindingAdapter.setChecked(this.mboundView11, viewModelIsModeSelectedInt1);
            CompoundButtonBindingAdapter.setChecked(this.mboundView9, viewModelIsModeSelectedIntN1);
        }
        // The listener objects never change after construction, so they are attached only on a
        // full-refresh pass.
        if ((dirtyFlags & 0x200L) != 0) {

            this.mboundView10.setOnClickListener(mCallback2);
            this.mboundView11.setOnClickListener(mCallback3);
            this.mboundView9.setOnClickListener(mCallback1);
        }
        // Each text uses the same mask as its read above, so a view is written only when its value
        // was re-read. A field skipped above would otherwise be written with null.
        if ((dirtyFlags & 0x308L) != 0) {

            TextViewBindingAdapter.setText(this.textAppPublisher, viewModelPublisherGetValue);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            // Example: a new appVersion value sets 0x10, and this is the only setText that runs.
            TextViewBindingAdapter.setText(this.textAppVersion, viewModelAppVersionGetValue);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            TextViewBindingAdapter.setText(this.textFirstName, viewModelUserFirstNameGetValue);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            TextViewBindingAdapter.setText(this.textLastName, viewModelUserLastNameGetValue);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            TextViewBindingAdapter.setText(this.textPolicyLink, viewModelPolicyLinkGetValue);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            TextViewBindingAdapter.setText(this.textUserEmail, viewModelEmailGetValue);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            TextViewBindingAdapter.setText(this.textUserPhone, viewModelPhoneNumberGetValue);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            TextViewBindingAdapter.setText(this.textUserPlanBuilder, viewModelPlanBuilderGetValue);
        }
    }
    /**
     * Source id 1 calls nightModeSystemClicked, 2 calls nightModeAlwaysClicked and 3 calls
     * nightModeNeverClicked, each with the root view's Context; any other id does nothing.
     */
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                // viewModel
                pro.dorlevia.ftl.euvic.activities.ProfileViewModel viewModel_1 = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull_1 = false;


                // A click while no model is set is dropped instead of throwing.
                viewModelJavaLangObjectNull_1 = (viewModel_1) != (null);
                if (viewModelJavaLangObjectNull_1) {


                    // Trigger callback declaration: ProfileViewModel.nightModeAlwaysClicked(Context context)
                    viewModel_1.nightModeAlwaysClicked(this.getRoot().getContext());
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // viewModel
                pro.dorlevia.ftl.euvic.activities.ProfileViewModel viewModel_2 = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull_2 = false;


                viewModelJavaLangObjectNull_2 = (viewModel_2) != (null);
                if (viewModelJavaLangObjectNull_2) {


                    // Trigger callback declaration: ProfileViewModel.nightModeSystemClicked(Context context)
                    viewModel_2.nightModeSystemClicked(this.getRoot().getContext());
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewModel
                pro.dorlevia.ftl.euvic.activities.ProfileViewModel viewModel_3 = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull_3 = false;


                viewModelJavaLangObjectNull_3 = (viewModel_3) != (null);
                if (viewModelJavaLangObjectNull_3) {


                    // Trigger callback declaration: ProfileViewModel.nightModeNeverClicked(Context context)
                    viewModel_3.nightModeNeverClicked(this.getRoot().getContext());
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.policyLink
        flag 1 (0x2L): viewModel.phoneNumber
        flag 2 (0x4L): viewModel.email
        flag 3 (0x8L): viewModel.publisher
        flag 4 (0x10L): viewModel.appVersion
        flag 5 (0x20L): viewModel.planBuilder
        flag 6 (0x40L): viewModel.userLastName
        flag 7 (0x80L): viewModel.userFirstName
        flag 8 (0x100L): viewModel
        flag 9 (0x200L): null
    flag mapping end*/
}
