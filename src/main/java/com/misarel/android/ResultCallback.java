package com.misarel.android;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFail(Exception ex);
}
