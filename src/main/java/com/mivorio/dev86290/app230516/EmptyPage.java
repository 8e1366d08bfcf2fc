/*
 * A banner that never shows: every override returns 0, false or null, so it has no layout or stub
 * id, reports itself disabled and declines both ways of being shown.
 */
package com.mivorio.dev86290.app230516;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyPage extends AbstractBanner {
  @Override
  protected int getLayoutId() {
    return 0;
  }

  @Override
  protected boolean isEnabled() {
    return false;
  }

  @Override
  protected boolean setupView(final View inflatedView) {
    return false;
  }

  @Override
  public View inflateView(LayoutInflater inflater) {
    // No view is inflated, so a caller gets null here instead of a view.
    return null;
  }

  @Override
  protected int getStubId() {
    return 0;
  }

  @Override
  public boolean showInStub(Activity activity) {
    return false;
  }

  @Override
  public boolean showAnimated(Activity activity, ViewGroup container, ExitEdge exitEdge) {
    return false;
  }

}
