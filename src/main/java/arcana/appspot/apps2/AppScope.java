package arcana.appspot.apps2;

/**
 * Scope of apps an adapter shows; Runnable shows the runnable list, All shows every app.
 */
public enum AppScope {
	Runnable(0),
	All(1);
	
	private int code;

	private AppScope(int code) {
		this.code = code;
	}
	public int getCode() {
		return code;
	}
}
