package app.account.models;

/**
 * Holds a result code and message; subclasses define onSuccess.
 */
public abstract class ResultCallback {
	
	public final int code;
	public final String message;
	
	public ResultCallback(int code, String message) {
		this.code = code;
		this.message = message;
	}
	
	public abstract void onSuccess();
}
