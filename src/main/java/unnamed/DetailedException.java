/*
 * Checked exception that carries a BillingResult; its message is that result's describe() text,
 * and the constructors taking a response code and message build the BillingResult first.
 */
package unnamed;

public class DetailedException extends Exception {
	BillingResult detail;
	public DetailedException(BillingResult detail) {
		this(detail, null);
	}
	public DetailedException(int response, String message) {
		this(new BillingResult(response, message));
	}
	public DetailedException(BillingResult detail, Exception cause) {
		super(detail.describe(), cause);
		this.detail = detail;
	}
	public DetailedException(int response, String message, Exception cause) {
		this(new BillingResult(response, message), cause);
	}
	
	public BillingResult getDetail() { return detail; }
}
