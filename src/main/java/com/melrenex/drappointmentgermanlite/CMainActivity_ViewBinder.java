/*
 * Butter Knife entry point that binds a CMainActivity by building a CMainActivity_ViewBinding
 * whose Unbinder undoes the binding.
 */
package com.melrenex.drappointmentgermanlite;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class CMainActivity_ViewBinder implements ViewBinder<CMainActivity> {
  @Override public Unbinder bind(Finder finder, CMainActivity target, Object source) {
    return new CMainActivity_ViewBinding<>(target, finder, source);
  }
}
