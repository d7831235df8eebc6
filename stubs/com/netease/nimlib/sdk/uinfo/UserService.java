/* Stand-in for the NIM SDK's user service: the profiles that the server side saved. */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserService {

    private final Map<String, NimUserInfo> users = new HashMap<>();

    public NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    /** Server side: saves a user's profile. */
    public void saveUserInfo(String account, NimUserInfo userInfo) {
        users.put(account, userInfo);
    }
}
