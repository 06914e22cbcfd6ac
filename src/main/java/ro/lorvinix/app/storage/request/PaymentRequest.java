/*
 * Holds a PIN, a transaction id and a cancel flag, defaulting false.
 */
package ro.lorvinix.app.storage.request;

public final class PaymentRequest {
	public String pin;

	public String txID;

	public boolean cancel;
}
