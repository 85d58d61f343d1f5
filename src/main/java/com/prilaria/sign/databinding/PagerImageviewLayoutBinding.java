/*
 * Inflates the pager page layout and holds its one ImageView, found once by id in the private
 * constructor.
 */
package com.prilaria.sign.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prilaria.sign.R;

/**
 * View binding of pager_imageview_layout, written by hand: no binding generator runs in this build.
 */
public final class PagerImageviewLayoutBinding {
  private final View rootView;

  public final ImageView imageView;

  private PagerImageviewLayoutBinding(View rootView) {
    this.rootView = rootView;
    this.imageView = rootView.findViewById(R.id.imageView);
  }

  public View getRoot() {
    return rootView;
  }

  public static PagerImageviewLayoutBinding inflate(LayoutInflater inflater) {
    // The layout is inflated without a parent, so the caller must attach getRoot() to a container
    // itself.
    return new PagerImageviewLayoutBinding(inflater.inflate(R.layout.pager_imageview_layout, null, false));
  }
}
