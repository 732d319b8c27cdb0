/*
 * Static pass-through to AppConfig for recording that the policies were accepted and for querying
 * that fact. It keeps no state of its own.
 */
package com.cyrorio.liketoknowit.settings.privacysettings;

import android.content.Context;

import com.cyrorio.liketoknowit.app.AppConfig;

public final class PolicyAcceptanceLocalHelper {
  public static void acceptPolicy(Context context) {
    AppConfig.policiesHaveBeenAccepted(context);
  }

  public static boolean havePoliciesBeenAccepted(Context context) {
    return AppConfig.havePoliciesBeenAccepted(context);
  }
}
