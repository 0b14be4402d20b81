/*
 * Forwards at most one result to its delegate: the first onSuccess or onFail call passes through
 * and clears it, and later calls are dropped until set supplies another.
 */
package com.misarel.android;

public class ResultOnceCallback<T> implements ResultCallback<T> {

	private ResultCallback<T> delegate = null;
	
	public ResultOnceCallback(ResultCallback<T> delegate) {
		this.set(delegate);
	}
	
	public void set(ResultCallback<T> delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public void onSuccess(T result) {
		if(this.delegate != null) {
			this.delegate.onSuccess(result);
			this.delegate = null;
		}
	}

	@Override
	public void onFail(Exception ex) {
		if(this.delegate != null) {
			this.delegate.onFail(ex);
			this.delegate = null;
		}
	}

}
