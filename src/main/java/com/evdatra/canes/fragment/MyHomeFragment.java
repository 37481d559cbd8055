package com.evdatra.canes.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdatra.canes.R;
import com.evdatra.canes.activity.CouponActivity;
import com.evdatra.canes.activity.FirstFrameActivity;
import com.evdatra.canes.activity.LoginActivity;
import com.evdatra.canes.activity.MessageActivity;
import com.evdatra.canes.activity.MyOrderActivity;
import com.evdatra.canes.activity.MyWorkerActivity;
import com.evdatra.canes.activity.SugestionActivity;
import com.evdatra.canes.activity.SystemInfoActivity;
import com.evdatra.canes.activity.TurnCashActivity;
import com.evdatra.canes.activity.UserinfoActivity;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.ImageLoaderUtil;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.view.RoundImageView;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心界面
 */
public class MyHomeFragment extends BaseFragment implements OnClickListener {

    private Button go_user_info;
    private TextView login_out, show_name;
    private RoundImageView show_head_photo;
    private LinearLayout process_orders, history, collection_worke, messages_list, my_coupon, my_cash, feedback;
    private LinearLayout system_info;
    private TextView unReadMessageTextView;
    private int unReadMessageNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.activity_myhome, container, false);

        go_user_info = (Button) rootView.findViewById(R.id.go_user_info);
        LoginCacheUtil cacheUtil = new LoginCacheUtil(getActivity().getApplicationContext());
        show_name = (TextView) rootView.findViewById(R.id.show_name);
        login_out = (TextView) rootView.findViewById(R.id.login_out);
        login_out.setOnClickListener(to_login_out);
        show_head_photo = (RoundImageView) rootView.findViewById(R.id.show_head_photo);
        process_orders = (LinearLayout) rootView.findViewById(R.id.not_process_orders);
        history = (LinearLayout) rootView.findViewById(R.id.order_history);
        collection_worke = (LinearLayout) rootView.findViewById(R.id.collection_worker);
        messages_list = (LinearLayout) rootView.findViewById(R.id.messages_list);
        system_info = (LinearLayout) rootView.findViewById(R.id.system_info_linearlaout);
        unReadMessageTextView = (TextView) rootView.findViewById(R.id.unread_message_textview);
        feedback = (LinearLayout) rootView.findViewById(R.id.feedback);
        my_coupon = (LinearLayout) rootView.findViewById(R.id.my_coupon);
        my_cash = (LinearLayout) rootView.findViewById(R.id.my_cash);

        system_info.setOnClickListener(this);

        MobileUser mobileUser = cacheUtil.getMobileUser();
        if (mobileUser == null) {//未登录
            // 进入登录界面
            go_user_info.setOnClickListener(to_login);
            show_name.setText(getResources().getString(R.string.please_visit));
            show_name.setOnClickListener(to_login);
            show_head_photo.setOnClickListener(to_login);
            process_orders.setOnClickListener(to_login);
            history.setOnClickListener(to_login);
            collection_worke.setOnClickListener(to_login);
            messages_list.setOnClickListener(to_login);
            feedback.setOnClickListener(to_login);
            my_coupon.setOnClickListener(to_login);
            my_cash.setOnClickListener(to_login);
        } else {//已登录
            // 进入个人信息界面
            go_user_info.setOnClickListener(to_userInfo);
            show_name.setText(mobileUser.getUserName());
            show_name.setClickable(false);

            ImageLoaderUtil.getImageLoaderInstance(getActivity()).loadImage(mobileUser.getIcon(), new ImageSize(getResources().getDimensionPixelSize(R.dimen.head_pic_height),
                    getResources().getDimensionPixelSize(R.dimen.head_pic_height)), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    show_head_photo.setImageResource(R.drawable.myhome_head);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    show_head_photo.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            show_head_photo.setOnClickListener(to_userInfo);

            // 进入未处理订单界面
            process_orders.setOnClickListener(to_process_orders);

            // 进入历史订单界面
            history.setOnClickListener(to_history);
            // 进入收藏的技师界面
            collection_worke.setOnClickListener(to_collection_worke);

            // 进入消息列表界面
            messages_list.setOnClickListener(to_messages_list);
            // 退出登录
            login_out.setVisibility(View.VISIBLE);
            feedback.setOnClickListener(feedbackListerner);
            my_coupon.setOnClickListener(couponClick);
            my_cash.setOnClickListener(to_cash);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginCacheUtil cacheUtil = new LoginCacheUtil(getActivity().getApplicationContext());
        MobileUser mobileUser = cacheUtil.getMobileUser();
        show_name = (TextView) getActivity().findViewById(R.id.show_name);
        if (mobileUser != null) {
            go_user_info.setOnClickListener(to_userInfo);
            show_name.setText(mobileUser.getUserName());
            show_name.setClickable(false);
            ImageLoaderUtil.getImageLoaderInstance(getActivity()).displayImage(mobileUser.getIcon(), show_head_photo);//另一种方法

            ImageLoaderUtil.getImageLoaderInstance(getActivity()).loadImage(mobileUser.getIcon(), new ImageSize(getResources().getDimensionPixelSize(R.dimen.head_pic_height),
                    getResources().getDimensionPixelSize(R.dimen.head_pic_height)), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    show_head_photo.setImageResource(R.drawable.myhome_head);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    show_head_photo.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            show_head_photo.setOnClickListener(to_userInfo);

            // 进入未处理订单界面
            process_orders.setOnClickListener(to_process_orders);

            // 进入历史订单界面
            history.setOnClickListener(to_history);
            // 进入收藏的技师界面
            collection_worke.setOnClickListener(to_collection_worke);

            // 进入消息列表界面
            messages_list.setOnClickListener(to_messages_list);
            // 退出登录
            login_out.setVisibility(View.VISIBLE);
            feedback.setOnClickListener(feedbackListerner);
            my_coupon.setOnClickListener(couponClick);
            my_cash.setOnClickListener(to_cash);
        }
        loadUnReadMessageNum();
    }


    private void setUnreadMessageView() {
        if (unReadMessageNum > 0) {
            unReadMessageTextView.setVisibility(View.VISIBLE);
            unReadMessageTextView.setText(String.valueOf(unReadMessageNum));
        } else {
            unReadMessageTextView.setVisibility(View.GONE);
        }
    }

    private void loadUnReadMessageNum() {

        JSONObject getConnectParamJson = ConnectionUtil.getInstance(getActivity()).getGetConnectParamJson();

        try {
            MobileUser user = new LoginCacheUtil(getActivity()).getMobileUser();
            if (user == null) {
                return;
            }
            getConnectParamJson.put("userid", user.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> postParam = ConnectionUtil.getInstance(getActivity()).getPostConnectParam(getConnectParamJson);
        BaseTask bt = new BaseTask(ddi, getActivity(), getFragmentManager(), "api_message_num", null,
                postParam, "api_message_num");
        bt.setDoCache(false);
        bt.setDoTips(false);
        bt.setProgress(false);

        BaseTask.taskExecute(bt);
    }


    OnClickListener to_login_out = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.confirm_login_out)).setMessage(getResources().getString(R.string.confirm_operation_logout)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    LoginCacheUtil cacheUtil = new LoginCacheUtil(getActivity().getApplicationContext());
                    cacheUtil.clearLoginInfo();
                    dialog.dismiss();
                    ((FirstFrameActivity) getActivity()).radioButtonChecked(0);
                }
            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).show();
        }
    };

    OnClickListener to_login = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    };

    OnClickListener to_cash = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TurnCashActivity.class);
            startActivity(intent);
        }
    };

    OnClickListener to_process_orders = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("orderType", "1");
            Intent intent = new Intent(getActivity(), MyOrderActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    };

    OnClickListener to_history = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("orderType", "2");
            Intent intent = new Intent(getActivity(), MyOrderActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    };

    OnClickListener couponClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CouponActivity.class);
            startActivity(intent);
        }
    };

    OnClickListener to_collection_worke = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent cwIntent = new Intent();
            cwIntent.setClass(getActivity(), MyWorkerActivity.class);
            startActivity(cwIntent);
        }
    };

    OnClickListener to_messages_list = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent();
            mIntent.setClass(getActivity(), MessageActivity.class);
            startActivity(mIntent);
        }
    };

    OnClickListener to_userInfo = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), UserinfoActivity.class);
            startActivity(intent);
        }
    };

    OnClickListener feedbackListerner = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SugestionActivity.class);
            startActivity(intent);
        }
    };

    BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
        @Override
        public void displayData(String data, boolean cacheData, String backparams)
                throws Exception {
            JSONObject dataJsonObject = new JSONObject(data);
            if (dataJsonObject.optInt("status") == 200) {
                unReadMessageNum = dataJsonObject.optInt("num");
                setUnreadMessageView();
            }
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.system_info_linearlaout:
                Intent intent = new Intent(getActivity(), SystemInfoActivity.class);
                startActivity(intent);
                break;
        }
    }
}
