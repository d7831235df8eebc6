/* Stand-in for the NIM SDK's event observer. */
package com.netease.nimlib.sdk;

public interface Observer<T> extends java.io.Serializable {
    void onEvent(T event);
}
