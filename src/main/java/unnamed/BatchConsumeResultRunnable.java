/*
 * Passes a finished batch consume to the owning ConsumeTask's batch listener. It supplies the
 * task's purchases and the matching results in the same order.
 */
package unnamed;

import java.util.List;

class BatchConsumeResultRunnable implements Runnable {
    final ConsumeTask owner;
    final List results;

    BatchConsumeResultRunnable(ConsumeTask owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void run() {
        owner.batchListener.onConsumeMultiFinished(owner.skus, results);
    }
}
