/* Stand-in for the NIM SDK's sign-in status. */
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED
}
