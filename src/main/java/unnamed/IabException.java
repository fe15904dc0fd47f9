package unnamed;

public class IabException extends Exception {
    final BillingResult result;

    public IabException(BillingResult result) {
        super(result.message);
        this.result = result;
    }

    public BillingResult getBillingResult() {
        return result;
    }
}
