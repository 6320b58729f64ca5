/*
 * Gives typed access to the four TextViews of the guest bottom-sheet layout and holds the two
 * bound variables, a listener and a guest, behind plain getters. The setters are abstract so a
 * concrete subclass can record which views are stale when a variable changes. Instances come from
 * the static inflate and bind methods, which hand the layout resource id and a binding component
 * to ViewDataBinding; callers then set the guest and listener on the result.
 */
package com.tordeno.android.golfer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationBottomSheetFragment.GuestRegistrationBottomSheetListener;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;

public abstract class FragmentGuestRegistrationBottomSheetViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView grBottomSheetDeleteTextView;

  @NonNull
  public final TextView grBottomSheetEditTextView;

  @NonNull
  public final TextView grBottomSheetGuestTextView;

  @NonNull
  public final TextView grBottomSheetReInviteTextView;

  @Bindable
  protected GuestRegistrationBottomSheetListener mListener;

  @Bindable
  protected GuestRegistrationGuest mGuest;

  /**
   * _localFieldCount tells the base class how many observable variables the subclass may watch;
   * each view reference is assigned once here and kept for the object's lifetime.
   */
  protected FragmentGuestRegistrationBottomSheetViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView grBottomSheetDeleteTextView,
      TextView grBottomSheetEditTextView, TextView grBottomSheetGuestTextView,
      TextView grBottomSheetReInviteTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.grBottomSheetDeleteTextView = grBottomSheetDeleteTextView;
    this.grBottomSheetEditTextView = grBottomSheetEditTextView;
    this.grBottomSheetGuestTextView = grBottomSheetGuestTextView;
    this.grBottomSheetReInviteTextView = grBottomSheetReInviteTextView;
  }

  /**
   * Abstract so the implementation can mark its dirty state and schedule a rebind as it stores the
   * value; null is accepted.
   */
  public abstract void setListener(@Nullable GuestRegistrationBottomSheetListener listener);

  @Nullable
  public GuestRegistrationBottomSheetListener getListener() {
    return mListener;
  }

  public abstract void setGuest(@Nullable GuestRegistrationGuest guest);

  @Nullable
  public GuestRegistrationGuest getGuest() {
    return mGuest;
  }

  @NonNull
  public static FragmentGuestRegistrationBottomSheetViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Takes the default component from DataBindingUtil; the deprecated overload differs only in
    // letting the caller pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGuestRegistrationBottomSheetViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters and may be null.
    return ViewDataBinding.<FragmentGuestRegistrationBottomSheetViewBinding>inflateInternal(inflater, R.layout.fragment_guest_registration_bottom_sheet_view, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGuestRegistrationBottomSheetViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGuestRegistrationBottomSheetViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Same as inflating with a null parent and attachToRoot false, so the caller must add the
    // returned root view itself.
    return ViewDataBinding.<FragmentGuestRegistrationBottomSheetViewBinding>inflateInternal(inflater, R.layout.fragment_guest_registration_bottom_sheet_view, null, false, component);
  }

  @NonNull
  public static FragmentGuestRegistrationBottomSheetViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGuestRegistrationBottomSheetViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Because component is typed Object, this resolves to ViewDataBinding's static three-argument
    // bind with a layout id, not to this class's two-argument bind; the cast expects a view from
    // this layout.
    return (FragmentGuestRegistrationBottomSheetViewBinding)bind(component, view, R.layout.fragment_guest_registration_bottom_sheet_view);
  }
}
