/*
 * Shows an incoming-call screen filled from the shared BaseAVManager.avChatData: the caller's name
 * and avatar come from the NIM user service, and a card comes from the "cardInfo" object in the
 * call's extra JSON. An RxBusWithAV subscription, created in onCreate and disposed in onDestroy,
 * closes the screen when certain AVChatTypeEnum events arrive. Accepting builds a VRUserInfo from
 * the local user and the extra's "customer" object, then hands off to InComingAVChatActivity.
 * Rejecting hangs up through InComingAVManager when call data exists. gotoTelActivity launches the
 * screen from the application context.
 */
package com.lanberen.nimavchatlibrary.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.lanberen.nimavchatlibrary.R;
import com.lanberen.nimavchatlibrary.manager.BaseAVManager;
import com.lanberen.nimavchatlibrary.manager.InComingAVManager;
import com.lanberen.nimavchatlibrary.params.AVChatTypeEnum;
import com.lanberen.nimavchatlibrary.params.VRUserInfo;
import com.lanberen.nimavchatlibrary.util.OtherUtils;
import com.lanberen.nimavchatlibrary.util.RxBusWithAV;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class TelActivity extends AppCompatActivity {

    Disposable disposable;

    /**
     * Launches this screen through a PendingIntent on the application context.
     * FLAG_ACTIVITY_NEW_TASK is needed because a non-activity context has no task to start into.
     * If the PendingIntent was cancelled, the error is only logged.
     */
    public static void gotoTelActivity() {
        Intent intent = new Intent(Utils.getApp(), TelActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent p = PendingIntent.getActivity(Utils.getApp(), 0, intent, 0);
        try {
            p.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tel);
        BarUtils.setStatusBarAlpha(this, 0);

        // Events are observed on the main thread so finish() runs there. Only these four enum
        // values close the screen, and all others are ignored. The subscription stays live until
        // onDestroy.
        disposable= RxBusWithAV.getDefault().toObservable(AVChatTypeEnum.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(avChatTypeEnum -> {
                    if (avChatTypeEnum==AVChatTypeEnum.PEER_NO_RESPONSE||avChatTypeEnum==AVChatTypeEnum.PEER_HANG_UP||
                            avChatTypeEnum==AVChatTypeEnum.CONFIG_ERROR||avChatTypeEnum==AVChatTypeEnum.INVALIDE_CHANNELID) {
                        finish();
                    }
                }).subscribe();

        findViewById(R.id.btn_receive).setOnClickListener(v -> {
            // With no pending call data there is nothing to accept, so the screen just closes.
            if (BaseAVManager.avChatData==null) {
                finish();
                return;
            }

            JSONObject jsonObject = null;
            // The same identity value fills both the local identity and the last constructor
            // argument.
            String identity = "2";
            try {
                // A missing "customer" object or key throws JSONException, which is only logged.
                // In that case no call screen starts and this screen stays open.
                jsonObject = new JSONObject(BaseAVManager.avChatData.getExtra());
                // The local user's info is fetched from UserService once per field. A null avatar
                // is passed as an empty string.
                VRUserInfo vrUserInfo = new VRUserInfo(NIMClient.getService(UserService.class).getUserInfo(OtherUtils.getAccid()).getName(),
                        NIMClient.getService(UserService.class).getUserInfo(OtherUtils.getAccid()).getAvatar()==null?"":NIMClient.getService(UserService.class).getUserInfo(OtherUtils.getAccid()).getAvatar(),
                        identity,
                        OtherUtils.getAccid(),
                        jsonObject.getJSONObject("customer").getString("customerNickname"),
                        jsonObject.getJSONObject("customer").getString("customerHeadImage"),
                        jsonObject.getJSONObject("customer").getString("customerIdentity"),
                        jsonObject.getJSONObject("customer").getString("customerAccid"),
                        identity);
                InComingAVChatActivity.incomingCall(this, BaseAVManager.avChatData.getAccount(), BaseAVManager.avChatData.getExtra(), vrUserInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Reject always closes the screen, but the hang-up only happens when call data is present.
        findViewById(R.id.btn_reject).setOnClickListener(v -> {
            if (BaseAVManager.avChatData!=null) {
                InComingAVManager.inComingAVManager.hangUp(2);
            }
            finish();
        });

        // Without call data, every label and the image keep their layout defaults.
        if (BaseAVManager.avChatData!=null) {
            NimUserInfo nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(BaseAVManager.avChatData.getAccount());
            // A caller whose profile isn't cached locally is shown by account, without an avatar.
            ((TextView) findViewById(R.id.tv_callinfo)).setText(nimUserInfo == null ? BaseAVManager.avChatData.getAccount() : nimUserInfo.getName());
            // The avatar is decoded resized to 150 dp square, and animated images play
            // automatically.
            if (nimUserInfo != null && !TextUtils.isEmpty(nimUserInfo.getAvatar())) {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(nimUserInfo.getAvatar()))
                        .setResizeOptions(new ResizeOptions(SizeUtils.dp2px(150), SizeUtils.dp2px(150)))
                        .build();
                DraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).build();
                ((SimpleDraweeView) findViewById(R.id.iv_housepic)).setController(draweeController);
            }
            // A JSONException stops filling at the failing key. Views set before it keep their new
            // text, and later ones keep their defaults.
            try {
                JSONObject jsonObject = new JSONObject(BaseAVManager.avChatData.getExtra());
                JSONObject cardInfo = jsonObject.getJSONObject("cardInfo");
                ((TextView) findViewById(R.id.tv_housetitle)).setText(cardInfo.getString("houseTitle"));
                String type = cardInfo.getString("type");
                // "newhouse" cards append unitType to the apartment, area and description line.
                // The other listed types omit it, and any unlisted type leaves the content text
                // unset while title and price are still shown.
                switch (type) {
                    case "newhouse":
                        ((TextView) findViewById(R.id.tv_housecontent)).setText(cardInfo.getString("apartment") + " " + cardInfo.getString("buildarea") + " " + cardInfo.getString("desp") + " " + cardInfo.getString("unitType"));
                        break;
                    case "secondhouse":
                    case "renthouse":
                    case "block":
                    case "shop":
                        ((TextView) findViewById(R.id.tv_housecontent)).setText(cardInfo.getString("apartment") + " " + cardInfo.getString("buildarea") + " " + cardInfo.getString("desp"));
                        break;
                }
                ((TextView) findViewById(R.id.tv_houseprice)).setText(cardInfo.getString("price"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing stops later bus events from calling finish() on a destroyed activity.
        disposable.dispose();
    }
}
