package com.google.android.apps.work.dpcsupport;

import android.content.pm.Signature;

/**
 * PLACEHOLDER signatures of the Play Store's release and debug builds. The real values are not in
 * this project; these stand in for them so that the signature checks run. A host (or a test) that
 * plays the Play Store signs it with one of them.
 */
final class PlayStoreSignatures {
  /** Hex of the text "PLACEHOLDER RELEASE SIGNATURE". */
  static final Signature releaseSignature =
      new Signature("504c414345484f4c4445522052454c45415345205349474e4154555245");

  /** Hex of the text "PLACEHOLDER DEBUG SIGNATURE". */
  static final Signature debugSignature =
      new Signature("504c414345484f4c444552204445425547205349474e4154555245");

  private PlayStoreSignatures() {}
}
