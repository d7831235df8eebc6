/* Call events posted on RxBusWithAV. */
package com.lanberen.nimavchatlibrary.params;

public enum AVChatTypeEnum {
    PEER_NO_RESPONSE, PEER_HANG_UP, CONFIG_ERROR, INVALIDE_CHANNELID
}
