package net.draneria.model;

/**
 * Common server answer. success, msg and code are also read by name in
 * RestClientInvocationHandler, so they keep these field names.
 */
public class DataWrapper<T> {
	private Boolean success;
	private String msg;
	private Integer code;
	private T result;

	public Boolean getSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public T getResult() {
		return result;
	}

	/**
	 * The result of wrapper, or null when wrapper is null (a failed call).
	 */
	public static <T> T unwrap(DataWrapper<T> wrapper) {
		return wrapper == null ? null : wrapper.getResult();
	}
}
