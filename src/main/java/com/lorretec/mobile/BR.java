package com.lorretec.mobile;

/**
 * Ids of the data binding variables, as the *BindingImpl classes use them. No binding declares two
 * variables with the same id: bookmark and kioskLaunchApp, and about and viewModel, live in
 * different layouts.
 */
public class BR {
  public static final int _all = 0;

  public static final int icon = 1;

  public static final int bookmark = 2;

  public static final int kioskLaunchApp = 2;

  public static final int label = 3;

  public static final int about = 4;

  public static final int viewModel = 4;

  public static final int config = 5;
}
