/*
 * Robolectric tests of TelActivity, the full screen an incoming call opens, with the AVChatManager
 * stub playing the call server. setUp rings once with Example.EXTRA from "caller" with chat id
 * 12345. The library's incoming-call observer stores that call in BaseAVManager.avChatData and
 * queues a TelActivity start, and open() turns the queued Intent into a live screen. Each test
 * checks what the screen shows, what it asks of the server, and that it finishes when the call
 * ends. Where the close arrives through RxBusWithAV, the test idles the main looper before
 * checking.
 */
package com.lanberen.nimavchatlibrary.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanberen.nimavchatlibrary.R;
import com.lanberen.nimavchatlibrary.manager.BaseAVManager;
import com.lanberen.nimavchatlibrary.params.AVChatTypeEnum;
import com.lanberen.nimavchatlibrary.params.VRUserInfo;
import com.lanberen.nimavchatlibrary.util.RxBusWithAV;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.nimapp.Example;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelActivityTest {

    /**
     * The stub's single instance. Its public fields record the chat ids and the hang-up code that
     * the library passed.
     */
    private final AVChatManager server = AVChatManager.getInstance();

    @Before
    public void setUp() {
        Example.ring(Example.EXTRA);
    }

    /** Opens the screen that the incoming call started. */
    private TelActivity open() {
        // Takes the oldest queued start. Clearing the rest keeps an earlier ring's Intent from
        // being picked up by the next open().
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TelActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(TelActivity.class, intent).setup().get();
    }

    /**
     * Rings again with one substring of the extra replaced, for example "newhouse" to "shop", and
     * opens the screen that this call starts.
     */
    private TelActivity ringWith(String from, String to) {
        Example.ring(Example.EXTRA.replace(from, to));
        return open();
    }

    @Test
    public void incomingCallOpensScreenAndTimeoutClosesIt() {
        // The chat id is already stored before any screen exists, so the call is kept as soon as
        // it arrives.
        assertEquals(12345, BaseAVManager.avChatData.getChatId());
        TelActivity tel = open();
        server.deliverTimeout(12345);
        // Runs the posted close before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tel.isFinishing());
        assertNull(BaseAVManager.avChatData);
    }

    @Test
    public void showsCallerAndCardByType() {
        TelActivity tel = open();
        // The four fields are call info, title, content and price. For a "newhouse" card the
        // content is apartment, area, description and unit type, and the call info is the caller's
        // saved NIM name.
        assertEquals(" | Caller Wang | Sunny Garden 2-1 | 3室2厅 98㎡ south A | 350万", Example.texts(tel));
        assertNotNull(((SimpleDraweeView) tel.findViewById(R.id.iv_housepic)).getController());
        // A "shop" card drops the unit type, and a "villa" card shows no content at all.
        assertEquals(" | Caller Wang | Sunny Garden 2-1 | 3室2厅 98㎡ south | 350万", Example.texts(ringWith("newhouse", "shop")));
        assertEquals(" | Caller Wang | Sunny Garden 2-1 |  | 350万", Example.texts(ringWith("newhouse", "villa")));
        // Renaming the price key leaves the price empty and does not stop the screen.
        assertEquals(" | Caller Wang | Sunny Garden 2-1 | 3室2厅 98㎡ south A | ", Example.texts(ringWith("\"price\"", "\"cost\"")));
        // A caller with no saved user info is shown by its account.
        server.deliverIncomingCall(new AVChatData("stranger", Example.EXTRA, 1));
        assertEquals(" | stranger | Sunny Garden 2-1 | 3室2厅 98㎡ south A | 350万", Example.texts(open()));
    }

    @Test
    public void acceptStartsInCallScreenThatAnswers() {
        TelActivity tel = open();
        tel.findViewById(R.id.btn_receive).performClick();
        // Accept starts the in-call screen with the account, the unchanged extra and a VRUserInfo.
        Intent call = shadowOf(tel).getNextStartedActivity();
        assertEquals("caller", call.getStringExtra(InComingAVChatActivity.EXTRA_ACCOUNT));
        assertEquals(Example.EXTRA, call.getStringExtra(InComingAVChatActivity.EXTRA_EXTRA));
        VRUserInfo info = (VRUserInfo) call.getSerializableExtra(InComingAVChatActivity.EXTRA_VR_USER_INFO);
        // The agent's head image is empty because its saved avatar is null, and the customer
        // fields come from the extra's customer object.
        assertEquals("Agent Li,,2,agent,Lin,,1,customer1,2", String.join(",", info.name, info.headImage, info.identity,
                info.accid, info.customerNickname, info.customerHeadImage, info.customerIdentity, info.customerAccid, info.callIdentity));
        // Building the in-call screen is what answers: its onCreate accepts 12345, which the stub
        // still has ringing.
        Robolectric.buildActivity(InComingAVChatActivity.class, call).setup();
        assertEquals(Long.valueOf(12345), server.answeredChatId);
        assertTrue(BaseAVManager.isCallEstablish.get());
    }

    @Test
    public void acceptWithoutCustomerStaysAndWithoutCallCloses() {
        // With the customer key renamed there is no customer, so accept neither starts a screen
        // nor closes this one.
        TelActivity tel = ringWith("customer\":", "client\":");
        tel.findViewById(R.id.btn_receive).performClick();
        assertNull(shadowOf(tel).getNextStartedActivity());
        assertFalse(tel.isFinishing());
        // Once the pending call is cleared, the same click finishes the screen instead.
        BaseAVManager.avChatData = null;
        tel.findViewById(R.id.btn_receive).performClick();
        assertTrue(tel.isFinishing());
    }

    @Test
    public void rejectHangsUpWithTwoOnlyWhenCallExists() {
        TelActivity tel = open();
        tel.findViewById(R.id.btn_reject).performClick();
        // Reject hangs up the pending chat with code 2 and clears the shared call.
        assertEquals(2, server.hangUpCode);
        assertEquals(Long.valueOf(12345), server.hungUpChatId);
        assertNull(BaseAVManager.avChatData);
        assertTrue(tel.isFinishing());
        server.hungUpChatId = null;
        // A screen built without an Intent after the call was cleared finishes on reject without
        // reaching the server.
        tel = Robolectric.buildActivity(TelActivity.class).setup().get();
        tel.findViewById(R.id.btn_reject).performClick();
        assertNull(server.hungUpChatId);
        assertTrue(tel.isFinishing());
    }

    @Test
    public void closesOnFourEventsAndOnCallerHangUp() {
        // Every event closes a bare TelActivity, INVALIDE_CHANNELID included, unlike TelFragment.
        for (AVChatTypeEnum type : AVChatTypeEnum.values()) {
            TelActivity tel = Robolectric.buildActivity(TelActivity.class).setup().get();
            RxBusWithAV.getDefault().post(type);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(type.name(), tel.isFinishing());
        }
        TelActivity tel = open();
        // The caller hanging up reaches the screen through InComingAVManager's PEER_HANG_UP post,
        // which also clears avChatData.
        server.deliverHangUp(12345);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tel.isFinishing());
        assertNull(BaseAVManager.avChatData);
    }
}
