/*
 * Plain static final int constants, which Java inlines into the code that uses them, so changing
 * an id means recompiling those users.
 */
package com.cyrorio.liketoknowit;

/**
 * Ids of the data-binding variables the layouts declare; 0 stands for every property at once.
 * DataBinderMapperImpl converts them back to these names, and the *BindingImpl classes compare
 * against them in setVariable and onFieldChange.
 */
public class BR {
  public static final int _all = 0;

  public static final int layoutParams = 1;

  public static final int viewModel = 2;
}
