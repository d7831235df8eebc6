/* Stand-in for the NIM SDK's client: login() and logout() play the server's sign-in. */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {

    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static StatusCode status = StatusCode.UNLOGIN;
    private static String account;

    static {
        services.put(UserService.class, new UserService());
        services.put(MsgService.class, new MsgService());
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(services.get(clazz));
    }

    public static StatusCode getStatus() {
        return status;
    }

    public static String getAccount() {
        return account;
    }

    /**
     * Sign-in is immediate here. In the SDK it goes through AuthService and completes
     * asynchronously.
     */
    public static void login(String accid) {
        account = accid;
        status = StatusCode.LOGINED;
    }

    public static void logout() {
        account = null;
        status = StatusCode.UNLOGIN;
    }
}
