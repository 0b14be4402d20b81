/*
 * Relays each callback to the delegate on the GL thread through MainActivityHolder's activity. The
 * delegate is checked when the posted runnable runs, not when the callback arrives, so calling
 * set(null) before then drops the pending result; the arguments are captured as finals for the
 * runnable.
 */
package com.misarel.android;

public class SafeInvokeCallback implements InvokeCallback {

	private InvokeCallback delegate = null;
	
	public SafeInvokeCallback(InvokeCallback delegate) {
		this.set(delegate);
	}
	
	public void set(InvokeCallback delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public void onSuccess(final Object result) {
		MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if(SafeInvokeCallback.this.delegate != null) {
					SafeInvokeCallback.this.delegate.onSuccess(result);
				}
			}
		});
	}

	@Override
	public void onError(final int code, final String message) {
		MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if(SafeInvokeCallback.this.delegate != null) {
					SafeInvokeCallback.this.delegate.onError(code, message);
				}
			}
		});
	}

	@Override
	public void onCancel() {
		MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if(SafeInvokeCallback.this.delegate != null) {
					SafeInvokeCallback.this.delegate.onCancel();
				}
			}
		});
	}

}
