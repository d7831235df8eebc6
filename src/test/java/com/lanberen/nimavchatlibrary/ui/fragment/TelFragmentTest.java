/*
 * Robolectric tests of TelFragment, the ringing view embedded in the example HostActivity, which
 * records the listener calls it gets. setUp rings with Example.EXTRA and clears
 * NimInitParams.received, the mark that an accept reached the host's onCallReceive by reflection.
 * host() builds a host and can grant RECORD_AUDIO before returning it. The tests cover the card
 * text, the ringtone, the chatting account, accept and reject with hang-up code 20, and closing on
 * online acks and on bus events.
 */
package com.lanberen.nimavchatlibrary.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Looper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanberen.nimavchatlibrary.R;
import com.lanberen.nimavchatlibrary.manager.BaseAVManager;
import com.lanberen.nimavchatlibrary.params.AVChatTypeEnum;
import com.lanberen.nimavchatlibrary.util.RxBusWithAV;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.msg.MsgService;
import com.nimapp.Example;
import com.nimapp.HostActivity;
import com.nimapp.params.NimInitParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TelFragmentTest {

    private final AVChatManager server = AVChatManager.getInstance();
    /**
     * Every controller host() builds is kept here so tearDown can destroy it. A test that destroys
     * one itself removes it from the list first.
     */
    private final List<ActivityController<HostActivity>> hosts = new ArrayList<>();

    @Before
    public void setUp() {
        Example.ring(Example.EXTRA);
        NimInitParams.received = null;
    }

    /** No fragment's observer outlives its test. */
    @After
    public void tearDown() {
        hosts.forEach(ActivityController::destroy);
    }

    private HostActivity host(boolean audioGranted) {
        // setup() runs the activity up to resume, so the fragment is attached and ringing before
        // any permission is granted. The last controller in the list is the new one.
        hosts.add(Robolectric.buildActivity(HostActivity.class).setup());
        HostActivity host = hosts.get(hosts.size() - 1).get();
        if (audioGranted) {
            shadowOf(host).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        return host;
    }

    @Test
    public void showsCallAndRingsUntilLeft() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer created so the test can inspect the ringtone's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MsgService msgService = NIMClient.getService(MsgService.class);
        HostActivity host = host(false);
        // While shown, the fragment sets the chatting account to "all".
        assertEquals("all", msgService.chattingAccount);
        // Unlike TelActivity, the call info names the customer from the extra, and the unit type
        // leads the content.
        assertEquals(" | 淘房用户Lin发起VR带看 | Sunny Garden 2-1 | A 3室2厅 98㎡ | 350万", Example.texts(host));
        assertNotNull(((SimpleDraweeView) host.findViewById(R.id.iv_housepic)).getController());
        assertTrue(players.get(0).isPlaying());
        // Destroying the host releases the ringtone player (state END) and resets the chatting
        // account to none.
        hosts.remove(0).destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(MsgService.MSG_CHATTING_ACCOUNT_NONE, msgService.chattingAccount);
        // The timeout leaves avChatData in place, so after this fragment has run, nothing still
        // registered for timeouts clears the call.
        server.deliverOnlineAck(12345);
        server.deliverTimeout(12345);
        assertNotNull(BaseAVManager.avChatData);
    }

    @Test
    public void badDataToastsAndNoDataFinishesAndResets() {
        // An extra with no card makes the fragment toast and stay open.
        Example.ring("{}");
        assertFalse(host(false).isFinishing());
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        // With no pending call, the fragment finishes its host, resets isCallEstablish and
        // disables RTC.
        BaseAVManager.avChatData = null;
        BaseAVManager.isCallEstablish.set(true);
        assertTrue(host(false).isFinishing());
        assertFalse(BaseAVManager.isCallEstablish.get());
        assertTrue(server.rtcDisabled);
    }

    @Test
    public void receiveNeedsAudioAndSignInThenCallsHost() {
        HostActivity host = host(false);
        // Without RECORD_AUDIO, a receive click reports accept and then audioPermission, and goes
        // no further.
        host.findViewById(R.id.btn_receive).performClick();
        assertEquals("[accept, audioPermission]", host.events.toString());
        shadowOf(host).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // When signed out, receive toasts a network error and never reaches the host.
        NIMClient.logout();
        host.findViewById(R.id.btn_receive).performClick();
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(NimInitParams.received);
        NIMClient.login("agent");
        host.findViewById(R.id.btn_receive).performClick();
        // When signed in, it calls the host with the caller and chat 12345 and leaves the host
        // open.
        assertEquals("caller 12345", NimInitParams.received);
        assertFalse(host.isFinishing());
    }

    @Test
    public void receiveWithoutCustomerAccidOrCustomerHangsUpAndFinishes() {
        // An empty customerAccid makes receive hang up with code 20 and finish without calling the
        // host.
        Example.ring(Example.EXTRA.replace("customer1", ""));
        HostActivity host = host(true);
        host.findViewById(R.id.btn_receive).performClick();
        assertEquals(20, server.hangUpCode);
        assertTrue(host.isFinishing());
        assertNull(NimInitParams.received);
        // A missing customer object does the same after a data-error toast. The reset shows that
        // the second hang-up is a new one.
        Example.ring(Example.EXTRA.replace("customer\":", "client\":"));
        server.hangUpCode = 0;
        host = host(true);
        host.findViewById(R.id.btn_receive).performClick();
        assertEquals("数据异常，终止VR带看", ShadowToast.getTextOfLatestToast());
        assertEquals(20, server.hangUpCode);
        assertTrue(host.isFinishing());
    }

    @Test
    public void rejectReportsHangsUpAndFinishes() {
        HostActivity host = host(false);
        // Reject reports to the host, hangs up with code 20, clears the call and finishes.
        host.findViewById(R.id.btn_reject).performClick();
        assertEquals("[reject]", host.events.toString());
        assertEquals(20, server.hangUpCode);
        assertNull(BaseAVManager.avChatData);
        assertTrue(host.isFinishing());
    }

    @Test
    public void onlineAckClosesOnlyForThisCall() {
        HostActivity host = host(false);
        // An ack for another chat id is ignored.
        server.deliverOnlineAck(999);
        assertFalse(host.isFinishing());
        // An ack for the pending call closes the fragment, clears the call, disables RTC and
        // toasts.
        server.deliverOnlineAck(12345);
        assertTrue(host.isFinishing());
        assertNull(BaseAVManager.avChatData);
        assertTrue(server.rtcDisabled);
        assertEquals("同时在线的其他端对主叫方的响应", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closesOnThreeEventsButNotOnInvalidChannel() {
        for (AVChatTypeEnum type : AVChatTypeEnum.values()) {
            HostActivity host = host(false);
            RxBusWithAV.getDefault().post(type);
            shadowOf(Looper.getMainLooper()).idle();
            // Every event but INVALIDE_CHANNELID finishes the host. The message names the event
            // that failed.
            assertEquals(type.name(), type != AVChatTypeEnum.INVALIDE_CHANNELID, host.isFinishing());
        }
    }
}
