/* Both sides of a VR call, handed to InComingAVChatActivity in its Intent. */
package com.lanberen.nimavchatlibrary.params;

import java.io.Serializable;

/**
 * Serializable, so the whole object travels as one Intent extra and is read back with
 * getSerializableExtra and a cast to VRUserInfo.
 */
public class VRUserInfo implements Serializable {

    /**
     * Fields without the customer prefix hold one side of the call and the customer fields hold
     * the other. All are final and set only by the constructor.
     */
    public final String name;
    public final String headImage;
    public final String identity;
    public final String accid;
    public final String customerNickname;
    public final String customerHeadImage;
    public final String customerIdentity;
    public final String customerAccid;
    public final String callIdentity;

    /**
     * All nine arguments are positional Strings, so swapping two still compiles. Keep call sites
     * in this order.
     */
    public VRUserInfo(String name, String headImage, String identity, String accid, String customerNickname,
                      String customerHeadImage, String customerIdentity, String customerAccid, String callIdentity) {
        this.name = name;
        this.headImage = headImage;
        this.identity = identity;
        this.accid = accid;
        this.customerNickname = customerNickname;
        this.customerHeadImage = customerHeadImage;
        this.customerIdentity = customerIdentity;
        this.customerAccid = customerAccid;
        this.callIdentity = callIdentity;
    }
}
