/*
 * Reports one consume using only the first purchase and the first result. It suits tasks built
 * with a single purchase, and an empty list throws.
 */
package unnamed;

import java.util.List;

class ConsumeResultRunnable implements Runnable {
    final List results;
    final ConsumeTask owner;

    ConsumeResultRunnable(ConsumeTask owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void run() {
        owner.consumeListener.onConsumeFinished((Purchase) owner.skus.get(0), (BillingResult) results.get(0));
    }
}
