/*
 * Declares the binding for one guest row in the guest-registration list. It holds the row's six
 * views as final fields, the guest and click listener as bindable variables, and static factories
 * that inflate or bind the guest_registration_guest_item layout. Setting either variable is left
 * to the subclass, which also turns the values into view updates.
 */
package com.tordeno.android.golfer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationGuestsAdapter;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;
import com.tordeno.android.widget.CustomTextView;

public abstract class GuestRegistrationGuestItemBinding extends ViewDataBinding {
  @NonNull
  public final CustomTextView grGuestAccess;

  @NonNull
  public final CustomTextView grGuestConfig;

  @NonNull
  public final LinearLayout grGuestInfoContainer;

  @NonNull
  public final CustomTextView grGuestName;

  @NonNull
  public final LinearLayout grGuestStatusContainer;

  @NonNull
  public final ImageView grGuestStatusIcon;

  /**
   * Target for row clicks; it stays null until a subclass setter assigns it.
   */
  @Bindable
  protected GuestRegistrationGuestsAdapter.GuestRegistrationGuestsAdapterListener mClickListener;

  /**
   * Guest shown in this row; the getters return the fields directly, so they reflect only what the
   * setters last stored.
   */
  @Bindable
  protected GuestRegistrationGuest mGuest;

  /**
   * _localFieldCount is the number of observable objects the subclass can watch for changes; the
   * view arguments are stored as given.
   */
  protected GuestRegistrationGuestItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CustomTextView grGuestAccess, CustomTextView grGuestConfig,
      LinearLayout grGuestInfoContainer, CustomTextView grGuestName,
      LinearLayout grGuestStatusContainer, ImageView grGuestStatusIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.grGuestAccess = grGuestAccess;
    this.grGuestConfig = grGuestConfig;
    this.grGuestInfoContainer = grGuestInfoContainer;
    this.grGuestName = grGuestName;
    this.grGuestStatusContainer = grGuestStatusContainer;
    this.grGuestStatusIcon = grGuestStatusIcon;
  }

  public abstract void setClickListener(
      @Nullable GuestRegistrationGuestsAdapter.GuestRegistrationGuestsAdapterListener clickListener);

  @Nullable
  public GuestRegistrationGuestsAdapter.GuestRegistrationGuestsAdapterListener getClickListener() {
    return mClickListener;
  }

  public abstract void setGuest(@Nullable GuestRegistrationGuest guest);

  @Nullable
  public GuestRegistrationGuest getGuest() {
    return mGuest;
  }

  /**
   * Inflates with the default component. When attachToRoot is true the row is added to root, as
   * with LayoutInflater.
   */
  @NonNull
  public static GuestRegistrationGuestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GuestRegistrationGuestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<GuestRegistrationGuestItemBinding>inflateInternal(inflater, R.layout.guest_registration_guest_item, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so no container layout params apply and the row is not attached
   * anywhere.
   */
  @NonNull
  public static GuestRegistrationGuestItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GuestRegistrationGuestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<GuestRegistrationGuestItemBinding>inflateInternal(inflater, R.layout.guest_registration_guest_item, null, false, component);
  }

  /**
   * Binds an existing view inflated from guest_registration_guest_item, using the default
   * component.
   */
  public static GuestRegistrationGuestItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GuestRegistrationGuestItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (GuestRegistrationGuestItemBinding)bind(component, view, R.layout.guest_registration_guest_item);
  }
}
