/*
 * Runnable that calls FlurryAgent.access$5100 only when agent.q_2 is false, then always calls
 * access$5300 with the stored context and forceSend flag.
 */
package com.flurry.android;

import android.content.Context;

final class SessionResumeTask implements Runnable {
    private FlurryAgent agent;
    private Context context;
    private boolean forceSend;
    
    SessionResumeTask(FlurryAgent agent, Context context, boolean forceSend) {
        this.agent = agent;
        this.context = context;
        this.forceSend = forceSend;
    }

    public final void run() {
        if (agent.q_2 == false) {
            FlurryAgent.access$5100(agent, context);
        }
        FlurryAgent.access$5300(agent, context, forceSend);
    }
}
