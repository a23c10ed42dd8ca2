package com.obtevo.shogilive.sub2;

/**
 * The app's delayed AI update after a kifu load, posted one
 * second after the load ends: the task's pending state (2 = updated, 3 = unchanged) goes to
 * ShogiView.updateAi as the mode.
 * 16 = KifuLoadTask2, 17 = MeijinHttpTask.
 */
public final class AiUpdateRunnable implements Runnable {

    public final Object owner;
    public final int kind;

    public AiUpdateRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 16: {
                KifuLoadTask2 task = (KifuLoadTask2) owner;
                ShogiView.updateAi(task.host, task.pendingState);
                break;
            }
            default: {
                MeijinHttpTask task = (MeijinHttpTask) owner;
                ShogiView.updateAi(task.controller, task.pendingAction);
                break;
            }
        }
    }
}
