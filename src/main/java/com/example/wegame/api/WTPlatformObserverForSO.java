/*
 * Receives every LoginRet through a native static method that a loaded native library implements.
 */
package com.example.wegame.api;

public class WTPlatformObserverForSO {
	public native static void OnLoginNotify(LoginRet loginRet);
}
