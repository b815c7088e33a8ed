/*
 * Runnable that calls FlurryAgent.access$7300 and agent.i(), then, unless immediate, posts a
 * DelayedSessionTask on agent.n delayed by FlurryAgent.g.
 */
package com.flurry.android;

import android.content.Context;

final class SessionStartTask implements Runnable {
    /**
     * Package-visible so DelayedSessionTask can read agent and context when it later runs.
     */
    final FlurryAgent agent;
    private boolean immediate;
    final Context context;
    
    SessionStartTask(FlurryAgent agent, boolean immediate, Context context) {
        this.agent = agent;
        this.immediate = immediate;
        this.context = context;
    }

    public final void run() {
        FlurryAgent.access$7300(agent);
        agent.i();
        if (immediate == false) {
            agent.n.postDelayed(new DelayedSessionTask(this), FlurryAgent.g);
        }
        
        if (FlurryAgent.l) {
            agent.U.b();
        }
    }
}
