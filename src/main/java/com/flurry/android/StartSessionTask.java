/*
 * Runnable that keeps an agent, a context and a force flag. When run, it calls one agent routine
 * only while agent.w is false, then always calls a second routine with the context and force flag.
 */
package com.flurry.android;

import android.content.Context;

final class StartSessionTask implements Runnable {
    private FlurryAgent agent;
    
    private Context context;
    
    private boolean force;
    
    StartSessionTask(FlurryAgent agent, Context context, boolean force) {
        super();
        this.agent = agent;
        this.context = context;
        this.force = force;
    }

    public final void run() {
        if (!agent.w) {
            FlurryAgent.access$2100(agent, this.context);
        }
        FlurryAgent.access$2300(agent, this.context, this.force);
    }
}
