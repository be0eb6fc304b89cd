package core.common.utils.analytics;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an analytics event, named by its category, with its action and label as parameters.
 */
public class Analytics {

    public static void logEvent(String category, String action, String label) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("label", label);
        FlurryAgent.logEvent(category, params);
    }
}
