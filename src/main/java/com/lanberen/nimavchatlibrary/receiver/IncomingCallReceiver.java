/* The phone's call state as the library last set it. */
package com.lanberen.nimavchatlibrary.receiver;

public class IncomingCallReceiver {

    public enum PhoneCallStateEnum {
        IDLE
    }

    public static PhoneCallStateEnum stateEnum = PhoneCallStateEnum.IDLE;
}
