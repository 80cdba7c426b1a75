/*
 * Receives the result of an operation through onFinish.
 */
package com.dorbebex.common.callback;

public interface Callback<T> {

    void onFinish(T result);
}
