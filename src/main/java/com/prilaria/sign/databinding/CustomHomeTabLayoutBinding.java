/*
 * Inflates the home tab layout and keeps its icon and label views in fields, found once by id when
 * the binding is built; getRoot() returns the inflated root.
 */
package com.prilaria.sign.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaria.sign.R;

/**
 * View binding of custom_home_tab_layout, written by hand: no binding generator runs in this build.
 */
public final class CustomHomeTabLayoutBinding {
  private final View rootView;

  public final ImageView tabIconImg;

  public final TextView tabTxt;

  private CustomHomeTabLayoutBinding(View rootView) {
    this.rootView = rootView;
    this.tabIconImg = rootView.findViewById(R.id.tabIconImg);
    this.tabTxt = rootView.findViewById(R.id.tabTxt);
  }

  public View getRoot() {
    return rootView;
  }

  public static CustomHomeTabLayoutBinding inflate(LayoutInflater inflater) {
    // No parent is given, so the caller must add the returned root to a container and the root
    // gets its layout params only then.
    return new CustomHomeTabLayoutBinding(inflater.inflate(R.layout.custom_home_tab_layout, null, false));
  }
}
