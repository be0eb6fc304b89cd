package core.common.utils.analytics;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an analytics event, named by its category, with its action and label as parameters; a
 * screen shown is the "screen" event.
 */
public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void trackScreen(String screen) {
        logEvent("screen", "show", screen);
    }

    /**
     * trackScreen("main") logs event "screen" with action "show" and label "main".
     */
    public static void logEvent(String category, String action, String label) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("label", label);
        FlurryAgent.logEvent(category, params);
    }
}
