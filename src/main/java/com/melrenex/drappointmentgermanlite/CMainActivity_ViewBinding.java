/*
 * Butter Knife binding that finds ivSetFontSize in the source and routes its clicks to the
 * activity's SetFontButtonClick through a debouncing listener; unbind removes that listener and
 * drops the view and target references.
 */
package com.melrenex.drappointmentgermanlite;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

// Generated code from Butter Knife. Do not modify!
public class CMainActivity_ViewBinding<T extends CMainActivity> implements Unbinder {
  protected T target;

  private View view2131624424;

  public CMainActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.ivSetFontSize, "method 'SetFontButtonClick'");
    view2131624424 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.SetFontButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind finds target already null and throws, so each binding may be unbound only
    // once.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131624424.setOnClickListener(null);
    view2131624424 = null;

    this.target = null;
  }
}
