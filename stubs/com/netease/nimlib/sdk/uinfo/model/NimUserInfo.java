/* Stand-in for the NIM SDK's user profile. */
package com.netease.nimlib.sdk.uinfo.model;

/**
 * Unlike the NIM SDK, where NimUserInfo is an interface, this stub is a class built from a name
 * and an avatar.
 */
public class NimUserInfo {

    private final String name;
    private final String avatar;

    public NimUserInfo(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
