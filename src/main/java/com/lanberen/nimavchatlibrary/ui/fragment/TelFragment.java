/*
 * Shows an incoming-call screen for a pending audio/video call whose data sits in the shared
 * static BaseAVManager.avChatData. It plays a ring and fills caller and house-card views from the
 * call's JSON extra. Accepting runs permission and login checks, then hands the call to the host
 * app through reflection; rejecting hangs up and finishes. The host activity must implement
 * TelVRListener, because onAttach casts the context to it. Listeners registered in onViewCreated
 * (bus subscription, online-ack observer, ringing) are released in onDestroyView, so those two
 * methods stay paired.
 */
package com.lanberen.nimavchatlibrary.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.lanberen.nimavchatlibrary.R;
import com.lanberen.nimavchatlibrary.manager.BaseAVManager;
import com.lanberen.nimavchatlibrary.manager.InComingAVManager;
import com.lanberen.nimavchatlibrary.params.AVChatTypeEnum;
import com.lanberen.nimavchatlibrary.receiver.IncomingCallReceiver;
import com.lanberen.nimavchatlibrary.util.AVChatSoundPlayer;
import com.lanberen.nimavchatlibrary.util.OtherUtils;
import com.lanberen.nimavchatlibrary.util.RxBusWithAV;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class TelFragment extends Fragment {

    /**
     * Argument key written by getInstance; nothing in this class reads the stored value back.
     */
    public static final String TelFragmentAccid="TelFragmentAccid";

    // 其他在线端已响应本次来电时，恢复状态并关闭界面
    private Observer<AVChatOnlineAckEvent> onlineAckObserver = ackInfo -> {
        // Only an ack for the same chat id as the pending call closes the screen. resetParams runs
        // before finish so the shared static call state is cleared first.
        if (BaseAVManager.avChatData != null && BaseAVManager.avChatData.getChatId() == ackInfo.getChatId()) {
            resetParams();
            this.activity.finish();
            Toast.makeText(Utils.getApp(), "同时在线的其他端对主叫方的响应", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Both fields are set from the same context in onAttach; the cast there throws
     * ClassCastException if the host activity does not implement TelVRListener.
     */
    Activity activity;
    TelVRListener telVRListener;

    public static TelFragment getInstance(String accid) {
        TelFragment telFragment=new TelFragment();
        Bundle bundle=new Bundle();
        bundle.putString(TelFragmentAccid, accid);
        telFragment.setArguments(bundle);
        return telFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity=(Activity) context;
        telVRListener=(TelVRListener) context;
        // The chatting account stays "all" while the fragment is attached, and onDetach sets it
        // back to none, so these two calls must stay matched.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tel, container, false);
    }

    /**
     * Created in onViewCreated and disposed in onDestroyView.
     */
    Disposable disposable;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ring started here is stopped in onDestroyView; any path that finishes the activity
        // ends up there.
        AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);

        // Events are moved to the main thread because finish touches the UI. Only no response,
        // peer hang-up and config error close the screen; every other event type is ignored.
        disposable=RxBusWithAV.getDefault().toObservable(AVChatTypeEnum.class).
                observeOn(AndroidSchedulers.mainThread()).
                doOnNext(t->{
                    if (t==AVChatTypeEnum.PEER_NO_RESPONSE || t==AVChatTypeEnum.PEER_HANG_UP || t==AVChatTypeEnum.CONFIG_ERROR) {
                        activity.finish();
                    }
                }).
                subscribe();

        // Registered with true here and removed with false in onDestroyView, using the same
        // observer instance.
        AVChatManager.getInstance().observeOnlineAckNotification(onlineAckObserver, true);

        view.findViewById(R.id.btn_receive).setOnClickListener(v->receive());

        view.findViewById(R.id.btn_reject).setOnClickListener(v->{
            if (telVRListener!=null) {
                telVRListener.reject();
            }
            // 结束当前的VR房源带看
            if (BaseAVManager.avChatData!=null) {
                // Hang up only while call data still exists; the ack observer or another path may
                // already have cleared it.
                InComingAVManager.inComingAVManager.hangUp(20);
            }
            activity.finish();
        });
        if (BaseAVManager.avChatData!=null) {
            JSONObject jsonObject;
            JSONObject cardInfo;
            JSONObject customerInfo;
            try {
                // Expects a "cardInfo" object and a "customer" object. A missing required key
                // throws JSONException, so views after it stay unfilled and a toast appears while
                // the screen stays open.
                jsonObject = new JSONObject(BaseAVManager.avChatData.getExtra());
                cardInfo = jsonObject.getJSONObject("cardInfo");
                customerInfo = jsonObject.getJSONObject("customer");
                TextView tv_callinfo = view.findViewById(R.id.tv_callinfo);
                tv_callinfo.setText("淘房用户"+customerInfo.getString("customerNickname") + "发起VR带看");
                TextView tv_housetitle = view.findViewById(R.id.tv_housetitle);
                tv_housetitle.setText(cardInfo.getString("houseTitle"));
                Uri uri=Uri.parse(cardInfo.getString("coverPic"));
                // Fresco is asked to decode the cover picture at about 150dp square rather than at
                // full size.
                ImageRequest imageRequest= ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(SizeUtils.dp2px(150), SizeUtils.dp2px(150))).build();
                DraweeController controller= Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setAutoPlayAnimations(true).build();
                SimpleDraweeView iv_housepic = view.findViewById(R.id.iv_housepic);
                iv_housepic.setController(controller);
                TextView tv_housecontent = view.findViewById(R.id.tv_housecontent);
                // optString returns an empty string for a missing key, so absent fields leave
                // extra spaces instead of throwing.
                tv_housecontent.setText(cardInfo.optString("unitType") + " " + cardInfo.optString("apartment") + " " + cardInfo.optString("buildarea"));
                TextView tv_houseprice = view.findViewById(R.id.tv_houseprice);
                tv_houseprice.setText(cardInfo.getString("price"));
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Utils.getApp(), "数据异常", Toast.LENGTH_LONG).show();
            }
        }
        else {
            // With no pending call there is nothing to show, so the screen closes and the shared
            // state is reset.
            activity.finish();
            resetParams();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposable.dispose();
        // 停止来电声音
        AVChatSoundPlayer.instance().stop();
        AVChatManager.getInstance().observeOnlineAckNotification(onlineAckObserver, false);
        // Stops the timeout notification when the view goes away, whichever way the call ended.
        InComingAVManager.inComingAVManager.unregistTimeoutNotification();
    }

    /**
     * Checks run in order: call data present, listener told of accept, microphone permission,
     * login status, customer accid, then the reflective hand-off. The listener hears accept even
     * if a later check stops the call.
     */
    public void receive() {
        if (BaseAVManager.avChatData==null) {
            activity.finish();
            return;
        }
        if (telVRListener!=null) {
            telVRListener.accept();
        }

        // Returns without hanging up, so the call stays pending and can be accepted again after
        // permission is granted.
        if (OtherUtils.lacksPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
            telVRListener.audioPermission();
            return;
        }

        // 判断是否已登录云信
        if (NIMClient.getStatus()!= StatusCode.LOGINED) {
            // Returns without hanging up, so the user can tap receive again once logged in.
            Toast.makeText(Utils.getApp(), "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject jsonObject=new JSONObject(BaseAVManager.avChatData.getExtra());
            JSONObject customerNimInfo=jsonObject.getJSONObject("customer");
            String customerAccid=customerNimInfo.getString("customerAccid");
            // An empty accid ends the call; a missing "customerAccid" key instead throws and is
            // handled by the catch below.
            if (TextUtils.isEmpty(customerAccid)) {
                if (BaseAVManager.avChatData!=null) {
                    InComingAVManager.inComingAVManager.hangUp(20);
                }
                activity.finish();
            }
            else {
                // 通过反射通知宿主应用接听来电
                Class clazz=Class.forName("com.nimapp.params.NimInitParams");
                // The host must declare onCallReceive(Activity, String, String, String), which
                // receives account, extra and the chat id as text. The Class object is passed as
                // receiver, which reflection ignores when the method is static.
                Method method=clazz.getDeclaredMethod("onCallReceive", Activity.class, String.class, String.class, String.class);
                method.setAccessible(true);
                method.invoke(clazz, activity, BaseAVManager.avChatData.getAccount(), BaseAVManager.avChatData.getExtra(), BaseAVManager.avChatData.getChatId()+"");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Utils.getApp(), "数据异常，终止VR带看", Toast.LENGTH_LONG).show();
            if (BaseAVManager.avChatData!=null) {
                InComingAVManager.inComingAVManager.hangUp(20);
            }
            activity.finish();
        }
    }

    // 结束电话之前，恢复值
    private void resetParams() {
        // Clears the static call state so the next incoming call starts from idle with no call
        // data and no established flag, then disables RTC.
        IncomingCallReceiver.stateEnum= IncomingCallReceiver.PhoneCallStateEnum.IDLE;
        // 结束前恢复数据
        BaseAVManager.avChatData=null;
        BaseAVManager.isCallEstablish.set(false);
        AVChatManager.getInstance().disableRtc();
    }

    /**
     * Callbacks to the host activity. Reject fires before hang-up, and accept fires before the
     * permission and login checks.
     */
    public interface TelVRListener {

        void reject();

        void accept();

        void audioPermission();
    }
}
