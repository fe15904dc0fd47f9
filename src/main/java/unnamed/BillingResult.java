package unnamed;

public class BillingResult {
    final int response;
    final String description;
    final String message;

    public BillingResult(int response, String description, String message) {
        this.response = response;
        this.description = description;
        this.message = message;
    }
}
