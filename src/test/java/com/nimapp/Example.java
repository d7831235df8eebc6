/* The example run (mvn test -Dtest=Example): a call is shown by both screens, then accepted. */
package com.nimapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import com.lanberen.nimavchatlibrary.R;
import com.lanberen.nimavchatlibrary.ui.TelActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Serves both as a JUnit class whose run() prints what the example's screens show and as the
 * helper the other tests share through EXTRA, ring and texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * A card object and a customer object. Tests vary the extra by plain string replace, for
     * example "customer1" to "" for an empty accid, so each replaced substring must occur only
     * once.
     */
    public static final String EXTRA = "{\"cardInfo\":{\"houseTitle\":\"Sunny Garden 2-1\",\"type\":\"newhouse\","
            + "\"apartment\":\"3室2厅\",\"buildarea\":\"98㎡\",\"desp\":\"south\",\"unitType\":\"A\",\"price\":\"350万\","
            + "\"coverPic\":\"file:///cover.png\"},\"customer\":{\"customerNickname\":\"Lin\",\"customerHeadImage\":\"\","
            + "\"customerIdentity\":\"1\",\"customerAccid\":\"customer1\"}}";

    /** The device has a ringtone; "agent" signs in and gets one incoming call from "caller". */
    public static void ring(String extra) {
        // Gives every media source a 1000 ms duration and no preparation delay, so the shadow can
        // prepare and loop the ringtone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Sign-in and both users' info are set before the call is delivered. Calling ring again
        // replaces the ringing call, and the library's observer overwrites avChatData.
        NIMClient.login("agent");
        UserService users = NIMClient.getService(UserService.class);
        users.saveUserInfo("agent", new NimUserInfo("Agent Li", null));
        users.saveUserInfo("caller", new NimUserInfo("Caller Wang", "file:///caller.png"));
        AVChatManager.getInstance().deliverIncomingCall(new AVChatData("caller", extra, 12345));
    }

    /**
     * Joins the four texts in a fixed order: call info, title, content, price, each after " | ".
     * An empty view shows as " | " with nothing after it.
     */
    public static String texts(Activity activity) {
        String line = "";
        for (int id : new int[]{R.id.tv_callinfo, R.id.tv_housetitle, R.id.tv_housecontent, R.id.tv_houseprice}) {
            line += " | " + ((TextView) activity.findViewById(id)).getText();
        }
        return line;
    }

    @Test
    public void run() {
        ring(EXTRA);
        // Builds the screen from the Intent that the ring queued.
        TelActivity tel = Robolectric.buildActivity(TelActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        System.out.println("TelActivity shows:" + texts(tel));

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        System.out.println("TelFragment shows:" + texts(host));
        // Granted after setup and before the click, so receive passes the audio check and reaches
        // the host.
        shadowOf(host).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.findViewById(R.id.btn_receive).performClick();
        System.out.println("host events: " + host.events);
    }
}
