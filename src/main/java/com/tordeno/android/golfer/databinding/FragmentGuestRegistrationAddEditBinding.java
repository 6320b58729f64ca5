/*
 * Binds the fragment_guest_registration_add_edit layout. It keeps final references to the form's
 * views and seven @Bindable variables that the layout's expressions read. The views arrive once
 * through the constructor. The setters are abstract, so the concrete binding that ViewDataBinding
 * supplies must write the protected fields the getters return. Instances come from the static
 * inflate and bind factories. These pass the layout id and a binding component, which by default
 * is DataBindingUtil.getDefaultComponent().
 */
package com.tordeno.android.golfer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationAddEditFragment;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;
import com.tordeno.android.widget.EditTextField;
import com.tordeno.android.widget.ToolbarView;

/**
 * ViewDataBinding drives the evaluation of the layout's binding expressions. A subclass must
 * implement the seven setters declared here.
 */
public abstract class FragmentGuestRegistrationAddEditBinding extends ViewDataBinding {
  @NonNull
  public final EditTextField grAeCompanyNameEdittext;

  @NonNull
  public final TextView grAeCompanyNameHeader;

  @NonNull
  public final RadioButton grAeCompanyRadioButton;

  @NonNull
  public final LinearLayout grAeConfigContainer;

  @NonNull
  public final TextView grAeConfigNameHeader;

  @NonNull
  public final Spinner grAeConfigOptionsSpinner;

  @NonNull
  public final LinearLayout grAeContainer;

  @NonNull
  public final Guideline grAeDateCenterGuideline;

  @NonNull
  public final TextView grAeEndEdittext;

  @NonNull
  public final TextView grAeEndHeader;

  @NonNull
  public final EditTextField grAeFirstNameEdittext;

  @NonNull
  public final TextView grAeFirstNameHeader;

  @NonNull
  public final LinearLayout grAeGuestInfoContainer;

  @NonNull
  public final RadioButton grAeGuestRadioButton;

  @NonNull
  public final Button grAeImportContactButton;

  @NonNull
  public final EditTextField grAeLastNameEdittext;

  @NonNull
  public final TextView grAeLastNameHeader;

  @NonNull
  public final EditTextField grAeNoteEdittext;

  @NonNull
  public final TextView grAeNoteHeader;

  @NonNull
  public final Switch grAePermanentSwitch;

  @NonNull
  public final ImageView grAePreviewBackgroundImage;

  @NonNull
  public final ConstraintLayout grAePreviewContainer;

  /**
   * This is a nested binding, not a View. The preview comes from an included layout, and its own
   * variables are set through this object.
   */
  @NonNull
  public final GuestRegistrationGuestItemBinding grAePreviewView;

  @NonNull
  public final RadioGroup grAeRadioGroup;

  @NonNull
  public final Button grAeSaveButton;

  @NonNull
  public final ScrollView grAeScrollView;

  @NonNull
  public final TextView grAeStartEdittext;

  @NonNull
  public final TextView grAeStartHeader;

  @NonNull
  public final Button grAeTodayButton;

  @NonNull
  public final Button grAeTommButton;

  @NonNull
  public final ToolbarView grAeToolbarView;

  /**
   * Each getter below returns whatever the subclass setter last stored. A null object therefore
   * means either that the setter was never called or that it was given null.
   */
  @Bindable
  protected GuestRegistrationGuest mGuest;

  @Bindable
  protected GuestRegistrationAddEditFragment mFragment;

  @Bindable
  protected GuestRegistrationAddEditFragment.GuestRegistrationAddEditListener mListener;

  @Bindable
  protected GuestRegistrationAddEditFragment.GuestRegistrationAddEditMode mMode;

  @Bindable
  protected String mPreviewBackgroundImagePath;

  /**
   * Both flags start false until setCompanyEnabled or setPermanentEnabled is called.
   */
  @Bindable
  protected boolean mCompanyEnabled;

  @Bindable
  protected boolean mPermanentEnabled;

  /**
   * The arguments are positional and follow the field names alphabetically. Many share types such
   * as TextView and Button, so a swapped argument still compiles but wires the wrong view.
   */
  protected FragmentGuestRegistrationAddEditBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditTextField grAeCompanyNameEdittext, TextView grAeCompanyNameHeader,
      RadioButton grAeCompanyRadioButton, LinearLayout grAeConfigContainer,
      TextView grAeConfigNameHeader, Spinner grAeConfigOptionsSpinner, LinearLayout grAeContainer,
      Guideline grAeDateCenterGuideline, TextView grAeEndEdittext, TextView grAeEndHeader,
      EditTextField grAeFirstNameEdittext, TextView grAeFirstNameHeader,
      LinearLayout grAeGuestInfoContainer, RadioButton grAeGuestRadioButton,
      Button grAeImportContactButton, EditTextField grAeLastNameEdittext,
      TextView grAeLastNameHeader, EditTextField grAeNoteEdittext, TextView grAeNoteHeader,
      Switch grAePermanentSwitch, ImageView grAePreviewBackgroundImage,
      ConstraintLayout grAePreviewContainer, GuestRegistrationGuestItemBinding grAePreviewView,
      RadioGroup grAeRadioGroup, Button grAeSaveButton, ScrollView grAeScrollView,
      TextView grAeStartEdittext, TextView grAeStartHeader, Button grAeTodayButton,
      Button grAeTommButton, ToolbarView grAeToolbarView) {
    // The binding component, root view and local field count go to ViewDataBinding. It keeps the
    // root, which is later returned by getRoot().
    super(_bindingComponent, _root, _localFieldCount);
    this.grAeCompanyNameEdittext = grAeCompanyNameEdittext;
    this.grAeCompanyNameHeader = grAeCompanyNameHeader;
    this.grAeCompanyRadioButton = grAeCompanyRadioButton;
    this.grAeConfigContainer = grAeConfigContainer;
    this.grAeConfigNameHeader = grAeConfigNameHeader;
    this.grAeConfigOptionsSpinner = grAeConfigOptionsSpinner;
    this.grAeContainer = grAeContainer;
    this.grAeDateCenterGuideline = grAeDateCenterGuideline;
    this.grAeEndEdittext = grAeEndEdittext;
    this.grAeEndHeader = grAeEndHeader;
    this.grAeFirstNameEdittext = grAeFirstNameEdittext;
    this.grAeFirstNameHeader = grAeFirstNameHeader;
    this.grAeGuestInfoContainer = grAeGuestInfoContainer;
    this.grAeGuestRadioButton = grAeGuestRadioButton;
    this.grAeImportContactButton = grAeImportContactButton;
    this.grAeLastNameEdittext = grAeLastNameEdittext;
    this.grAeLastNameHeader = grAeLastNameHeader;
    this.grAeNoteEdittext = grAeNoteEdittext;
    this.grAeNoteHeader = grAeNoteHeader;
    this.grAePermanentSwitch = grAePermanentSwitch;
    this.grAePreviewBackgroundImage = grAePreviewBackgroundImage;
    this.grAePreviewContainer = grAePreviewContainer;
    this.grAePreviewView = grAePreviewView;
    this.grAeRadioGroup = grAeRadioGroup;
    this.grAeSaveButton = grAeSaveButton;
    this.grAeScrollView = grAeScrollView;
    this.grAeStartEdittext = grAeStartEdittext;
    this.grAeStartHeader = grAeStartHeader;
    this.grAeTodayButton = grAeTodayButton;
    this.grAeTommButton = grAeTommButton;
    this.grAeToolbarView = grAeToolbarView;
  }

  /**
   * getGuest returns mGuest, so it reflects this setter only if the implementation writes that
   * field.
   */
  public abstract void setGuest(@Nullable GuestRegistrationGuest guest);

  @Nullable
  public GuestRegistrationGuest getGuest() {
    return mGuest;
  }

  public abstract void setFragment(@Nullable GuestRegistrationAddEditFragment fragment);

  @Nullable
  public GuestRegistrationAddEditFragment getFragment() {
    return mFragment;
  }

  public abstract void setListener(
      @Nullable GuestRegistrationAddEditFragment.GuestRegistrationAddEditListener listener);

  @Nullable
  public GuestRegistrationAddEditFragment.GuestRegistrationAddEditListener getListener() {
    return mListener;
  }

  public abstract void setMode(
      @Nullable GuestRegistrationAddEditFragment.GuestRegistrationAddEditMode mode);

  @Nullable
  public GuestRegistrationAddEditFragment.GuestRegistrationAddEditMode getMode() {
    return mMode;
  }

  public abstract void setPreviewBackgroundImagePath(@Nullable String previewBackgroundImagePath);

  @Nullable
  public String getPreviewBackgroundImagePath() {
    return mPreviewBackgroundImagePath;
  }

  /**
   * The boolean setters take primitives, so unlike the object variables these cannot be cleared to
   * null.
   */
  public abstract void setCompanyEnabled(boolean companyEnabled);

  public boolean getCompanyEnabled() {
    return mCompanyEnabled;
  }

  public abstract void setPermanentEnabled(boolean permanentEnabled);

  public boolean getPermanentEnabled() {
    return mPermanentEnabled;
  }

  /**
   * Uses the default component. With attachToRoot true, the inflated layout is also added to root.
   */
  @NonNull
  public static FragmentGuestRegistrationAddEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload that takes an explicit component. inflateInternal inflates the layout by
   * id and returns the binding attached to it.
   */
  @NonNull
  @Deprecated
  public static FragmentGuestRegistrationAddEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentGuestRegistrationAddEditBinding>inflateInternal(inflater, R.layout.fragment_guest_registration_add_edit, root, attachToRoot, component);
  }

  /**
   * root is null and nothing is attached, so the layout's root layout_ attributes have no parent
   * to apply to.
   */
  @NonNull
  public static FragmentGuestRegistrationAddEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGuestRegistrationAddEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentGuestRegistrationAddEditBinding>inflateInternal(inflater, R.layout.fragment_guest_registration_add_edit, null, false, component);
  }

  /**
   * Use this for a view already inflated from this layout. It binds the view with the default
   * component.
   */
  @NonNull
  public static FragmentGuestRegistrationAddEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGuestRegistrationAddEditBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind picks the binding by layout id, and the cast narrows its result to this
    // type.
    return (FragmentGuestRegistrationAddEditBinding)bind(component, view, R.layout.fragment_guest_registration_add_edit);
  }
}
