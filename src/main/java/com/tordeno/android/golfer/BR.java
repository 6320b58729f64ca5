/*
 * Gives each bindable property name a fixed integer id, numbered 0 to 26 in alphabetical order
 * with _all first. DataBinderMapperImpl's InnerBrLookup maps the same numbers back to these names,
 * so adding or renumbering a field here needs the matching entry there.
 */
package com.tordeno.android.golfer;

public class BR {
  /**
   * Holds 0, the lowest id; the other 26 fields follow one apart with no gaps.
   */
  public static final int _all = 0;

  public static final int access = 1;

  public static final int album = 2;

  public static final int clickListener = 3;

  public static final int company = 4;

  public static final int companyEnabled = 5;

  public static final int companyName = 6;

  public static final int configName = 7;

  public static final int endDate = 8;

  public static final int endsAt = 9;

  public static final int filter = 10;

  public static final int firstName = 11;

  public static final int fragment = 12;

  public static final int guest = 13;

  public static final int guestName = 14;

  public static final int lastName = 15;

  public static final int listener = 16;

  public static final int member = 17;

  public static final int message = 18;

  public static final int mode = 19;

  public static final int parent = 20;

  public static final int permanent = 21;

  public static final int permanentEnabled = 22;

  public static final int previewBackgroundImagePath = 23;

  public static final int startDate = 24;

  public static final int startsAt = 25;

  public static final int style = 26;
}
