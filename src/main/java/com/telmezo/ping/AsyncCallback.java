/*
 * Callback that receives either a typed result or the failure that prevented it.
 */
package com.telmezo.ping;

public interface AsyncCallback<T> {

	void onFailure(Throwable caught);

	void onSuccess(T result);

}
