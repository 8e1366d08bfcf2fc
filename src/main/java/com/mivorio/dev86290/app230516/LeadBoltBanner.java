package com.mivorio.dev86290.app230516;

import android.view.View;

/**
 * LeadBolt fallback network. Its SDK is not part of this build, so the banner is disabled and has
 * no layout or stub (0), like EmptyPage.
 */
final class LeadBoltBanner extends AbstractBanner {
  @Override
  protected boolean isEnabled() {
    return false;
  }

  @Override
  protected int getLayoutId() {
    return 0;
  }

  @Override
  protected int getStubId() {
    return 0;
  }

  @Override
  protected boolean setupView(final View inflatedView) {
    return false;
  }
}
