/*
 * Declares the binding for the guest filter dialog. Every view arrives as a constructor argument
 * and is kept as a public final field, so code can read the radio groups and buttons directly. The
 * filter being edited and the fragment are set through two abstract setters, and the subclass
 * decides how they reach the views.
 */
package com.tordeno.android.golfer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tordeno.android.golfer.guestregistration.fragments.GuestRegistrationFilterDialogFragment;
import com.tordeno.android.golfer.guestregistration.models.GuestRegistrationFilter;
import com.tordeno.android.widget.CustomTextView;

/**
 * Holds the views of the guest filter dialog and its two variables, the filter being edited and
 * the dialog fragment that receives the clicks. The views are passed in alphabetical order of
 * their field names.
 */
public abstract class GuestRegistrationFilterViewBinding extends ViewDataBinding {
  @NonNull
  public final View dialogButtonDivider;

  @NonNull
  public final CustomTextView grFilterAccessHeader;

  /**
   * A RadioGroup keeps at most one child checked. getCheckedRadioButtonId on this field and on
   * grFilterStatusRadioGroup gives the current choice, or -1 when nothing is checked.
   */
  @NonNull
  public final RadioGroup grFilterAccessRadioGroup;

  @NonNull
  public final RadioButton grFilterAllRadioButton;

  @NonNull
  public final View grFilterButtonsTopDivider;

  /**
   * A ConstraintLayout Guideline draws nothing and only serves as an anchor for constraints.
   */
  @NonNull
  public final Guideline grFilterCenterGuideline;

  @NonNull
  public final CustomTextView grFilterDialogTitle;

  @NonNull
  public final View grFilterDialogTitleDivider;

  @NonNull
  public final Button grFilterNegativeButton;

  @NonNull
  public final RadioButton grFilterPermRadioButton;

  @NonNull
  public final Button grFilterPositiveButton;

  @NonNull
  public final RadioButton grFilterStatusActiveRadioButton;

  @NonNull
  public final RadioButton grFilterStatusAllRadioButton;

  @NonNull
  public final RadioButton grFilterStatusExpiredRadioButton;

  @NonNull
  public final RadioButton grFilterStatusFutureRadioButton;

  @NonNull
  public final CustomTextView grFilterStatusHeader;

  @NonNull
  public final RadioGroup grFilterStatusRadioGroup;

  @NonNull
  public final RadioButton grFilterTempRadioButton;

  @Bindable
  protected GuestRegistrationFilter mFilter;

  /**
   * Stays null until setParent is called.
   */
  @Bindable
  protected GuestRegistrationFilterDialogFragment mParent;

  /**
   * _localFieldCount is the number of observable objects the subclass watches, and it is passed
   * unchanged to ViewDataBinding.
   */
  protected GuestRegistrationFilterViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View dialogButtonDivider, CustomTextView grFilterAccessHeader,
      RadioGroup grFilterAccessRadioGroup, RadioButton grFilterAllRadioButton,
      View grFilterButtonsTopDivider, Guideline grFilterCenterGuideline,
      CustomTextView grFilterDialogTitle, View grFilterDialogTitleDivider,
      Button grFilterNegativeButton, RadioButton grFilterPermRadioButton,
      Button grFilterPositiveButton, RadioButton grFilterStatusActiveRadioButton,
      RadioButton grFilterStatusAllRadioButton, RadioButton grFilterStatusExpiredRadioButton,
      RadioButton grFilterStatusFutureRadioButton, CustomTextView grFilterStatusHeader,
      RadioGroup grFilterStatusRadioGroup, RadioButton grFilterTempRadioButton) {
    super(_bindingComponent, _root, _localFieldCount);
    // The arguments are stored as given. Many share a type, such as the seven RadioButtons, so a
    // caller that swaps two still compiles but binds the wrong view to each field.
    this.dialogButtonDivider = dialogButtonDivider;
    this.grFilterAccessHeader = grFilterAccessHeader;
    this.grFilterAccessRadioGroup = grFilterAccessRadioGroup;
    this.grFilterAllRadioButton = grFilterAllRadioButton;
    this.grFilterButtonsTopDivider = grFilterButtonsTopDivider;
    this.grFilterCenterGuideline = grFilterCenterGuideline;
    this.grFilterDialogTitle = grFilterDialogTitle;
    this.grFilterDialogTitleDivider = grFilterDialogTitleDivider;
    this.grFilterNegativeButton = grFilterNegativeButton;
    this.grFilterPermRadioButton = grFilterPermRadioButton;
    this.grFilterPositiveButton = grFilterPositiveButton;
    this.grFilterStatusActiveRadioButton = grFilterStatusActiveRadioButton;
    this.grFilterStatusAllRadioButton = grFilterStatusAllRadioButton;
    this.grFilterStatusExpiredRadioButton = grFilterStatusExpiredRadioButton;
    this.grFilterStatusFutureRadioButton = grFilterStatusFutureRadioButton;
    this.grFilterStatusHeader = grFilterStatusHeader;
    this.grFilterStatusRadioGroup = grFilterStatusRadioGroup;
    this.grFilterTempRadioButton = grFilterTempRadioButton;
  }

  /**
   * Both setters are abstract; the subclass decides when the views are refreshed.
   */
  public abstract void setFilter(@Nullable GuestRegistrationFilter filter);

  public abstract void setParent(@Nullable GuestRegistrationFilterDialogFragment parent);
}
