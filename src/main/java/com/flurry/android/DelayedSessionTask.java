/*
 * Posted by SessionStartTask; when run, hands that task's agent and context to
 * FlurryAgent.access$6100.
 */
package com.flurry.android;

final class DelayedSessionTask implements Runnable {
    private SessionStartTask task;
    
    DelayedSessionTask(SessionStartTask task) {
        this.task = task;
    }
    public final void run() {
        FlurryAgent.access$6100(task.agent, task.context);
    }        
}
