package flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Stand-in for the engine's analytics bridge: the engine calls its statics, which hand on to
 * the Flurry agent with the app's session context.
 */
public class AnalyticXBridge {
    public static Context sessionContext;

    public static void flurryOnStartSession(String apiKey) {
        FlurryAgent.onStartSession(sessionContext, apiKey);
    }

    public static void flurryOnEndSession() {
        FlurryAgent.onEndSession(sessionContext);
    }
}
