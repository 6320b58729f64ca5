/*
 * Gives typed access to the four named TextViews of the re-invite bottom-sheet layout and holds
 * the re-invite listener and the guest it acts on. The variable setters are abstract so a concrete
 * subclass can mark stale bindings and schedule a rebind, while the getters return the stored
 * fields unchanged. Callers create it through inflate, or through bind for a view already inflated
 * from this layout, and then set the guest and listener.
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
import com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationReInviteBottomSheetFragment.GuestRegistrationReInviteBottomSheetListener;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;

public abstract class FragmentGuestRegistrationReInviteBottomSheetBinding extends ViewDataBinding {
  @NonNull
  public final TextView grBottomSheetDeleteTextView;

  @NonNull
  public final TextView grBottomSheetEditTextView;

  @NonNull
  public final TextView grBottomSheetReInviteGuestTextView;

  @NonNull
  public final TextView grBottomSheetReInviteTextView;

  @Bindable
  protected GuestRegistrationReInviteBottomSheetListener mListener;

  @Bindable
  protected GuestRegistrationGuest mGuest;

  /**
   * _localFieldCount is how many observable variables the subclass may register; the four view
   * references are assigned once here and never replaced.
   */
  protected FragmentGuestRegistrationReInviteBottomSheetBinding(Object _bindingComponent,
      View _root, int _localFieldCount, TextView grBottomSheetDeleteTextView,
      TextView grBottomSheetEditTextView, TextView grBottomSheetReInviteGuestTextView,
      TextView grBottomSheetReInviteTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.grBottomSheetDeleteTextView = grBottomSheetDeleteTextView;
    this.grBottomSheetEditTextView = grBottomSheetEditTextView;
    this.grBottomSheetReInviteGuestTextView = grBottomSheetReInviteGuestTextView;
    this.grBottomSheetReInviteTextView = grBottomSheetReInviteTextView;
  }

  /**
   * Implemented by the subclass, which stores the listener and flags it; null is allowed.
   */
  public abstract void setListener(
      @Nullable GuestRegistrationReInviteBottomSheetListener listener);

  @Nullable
  public GuestRegistrationReInviteBottomSheetListener getListener() {
    return mListener;
  }

  /**
   * Implemented by the subclass, which also observes the guest for property changes; null is
   * allowed.
   */
  public abstract void setGuest(@Nullable GuestRegistrationGuest guest);

  @Nullable
  public GuestRegistrationGuest getGuest() {
    return mGuest;
  }

  @NonNull
  public static FragmentGuestRegistrationReInviteBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component; the deprecated overload lets a caller supply one
    // explicitly.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGuestRegistrationReInviteBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // attachToRoot true adds the inflated view to root; false uses root only for layout
    // parameters.
    return ViewDataBinding.<FragmentGuestRegistrationReInviteBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_guest_registration_re_invite_bottom_sheet, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGuestRegistrationReInviteBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGuestRegistrationReInviteBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent and no attach, so the returned root view is detached until the caller adds it.
    return ViewDataBinding.<FragmentGuestRegistrationReInviteBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_guest_registration_re_invite_bottom_sheet, null, false, component);
  }

  @NonNull
  public static FragmentGuestRegistrationReInviteBottomSheetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGuestRegistrationReInviteBottomSheetBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The Object-typed component makes this call ViewDataBinding's static bind with a layout id
    // rather than this class's two-argument bind; the cast expects the matching layout.
    return (FragmentGuestRegistrationReInviteBottomSheetBinding)bind(component, view, R.layout.fragment_guest_registration_re_invite_bottom_sheet);
  }
}
