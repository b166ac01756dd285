package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent: nothing is sent. A session start runs the app's
 * StartSessionTask, which sets the agent up once and opens the session; a session end closes it.
 */
public final class FlurryAgent {
    private static final FlurryAgent agent = new FlurryAgent();

    /** Whether the agent is set up. */
    boolean w = false;
    private String apiKey;
    private Context sessionContext;

    public static void onStartSession(Context context, String apiKey) {
        agent.apiKey = apiKey;
        new StartSessionTask(agent, context, false).run();
    }

    public static void onEndSession(Context context) {
        // Ends the session at once, whereas Flurry's agent waits out its session-continue interval
        // first.
        agent.sessionContext = null;
    }

    public static boolean isSessionActive() {
        return agent.sessionContext != null;
    }

    /** Sets the agent up. */
    static void access$2100(FlurryAgent agent, Context context) {
        agent.w = agent.apiKey != null;
    }

    /** Opens the session; force opens it even when one is open. */
    static void access$2300(FlurryAgent agent, Context context, boolean force) {
        if (agent.w && (force || agent.sessionContext == null)) agent.sessionContext = context;
    }
}
