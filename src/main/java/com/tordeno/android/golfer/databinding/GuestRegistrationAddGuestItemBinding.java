/*
 * Declares the add-guest row's binding. The subclass hands in the icon view, and it stores two
 * bindable variables, the adapter listener and a guest, for its click handling; inflate builds the
 * binding from the row layout with the default component.
 */
package com.tordeno.android.golfer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.guestregistration.adapters.GuestRegistrationGuestsAdapter;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationGuest;

/**
 * The "add a guest" row at the top of the guest list. A click hands the bound (new, empty) guest
 * to the click listener.
 */
public abstract class GuestRegistrationAddGuestItemBinding extends ViewDataBinding {
  /**
   * Supplied through the constructor from the view mapped by id, not through a setter.
   */
  @NonNull
  public final ImageView grAddIconImageView;

  @Bindable
  protected GuestRegistrationGuestsAdapter.GuestRegistrationGuestsAdapterListener mClickListener;

  @Bindable
  protected GuestRegistrationGuest mGuest;

  protected GuestRegistrationAddGuestItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView grAddIconImageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.grAddIconImageView = grAddIconImageView;
  }

  /**
   * Both setters are abstract; the subclass records a dirty bit and requests a rebind.
   */
  public abstract void setClickListener(
      @Nullable GuestRegistrationGuestsAdapter.GuestRegistrationGuestsAdapterListener clickListener);

  public abstract void setGuest(@Nullable GuestRegistrationGuest guest);

  @NonNull
  public static GuestRegistrationAddGuestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root only supplies layout parameters when attachToRoot is false.
    return ViewDataBinding.<GuestRegistrationAddGuestItemBinding>inflateInternal(inflater, R.layout.guest_registration_add_guest_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
