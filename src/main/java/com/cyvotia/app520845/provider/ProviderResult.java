package com.cyvotia.app520845.provider;

/**
 * Keeps the result code; subclasses hold the data.
 */
public abstract class ProviderResult<T> implements IProviderResult<T> {

	/**
	 * Zero until setResult is called.
	 */
	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
