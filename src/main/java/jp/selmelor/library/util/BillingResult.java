package jp.selmelor.library.util;

/**
 * The outcome of a Google Play billing operation: its response code (0 = OK) and a message.
 */
public final class BillingResult {

	public final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message == null || message.trim().length() == 0
				? BillingHelper.getResponseDesc(response)
				: message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message;
	}
}
