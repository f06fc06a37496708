// Stand-in for IronSource's IntegrationHelper (see com.ironsource.mediationsdk.IronSource): only logs.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.d("IntegrationHelper", "IronSource stand-in: nothing to validate");
    }
}
