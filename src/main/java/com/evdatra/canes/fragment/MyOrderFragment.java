package com.evdatra.canes.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evdatra.canes.R;
import com.evdatra.canes.activity.OrderDetailsActivity;
import com.evdatra.canes.activity.SubmitOrderActivity;
import com.evdatra.canes.adapter.MyOrderListAdapter;
import com.evdatra.canes.customview.XListView;
import com.evdatra.canes.listener.XListListener;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.model.WorkerType;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.DateUtil;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.util.TextUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单界面（我的订单）
 */
public class MyOrderFragment extends BaseFragment {
    private XListView myOrderList;
    private List<Map<String, String>> datalist = new ArrayList<>();
    private MyOrderListAdapter adapter;
    private MobileUser mobileUser;// 当前用户
    private ConnectionUtil mConnectionUtil;
    private LinearLayout mNodataView;
    private XListListener mListListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.activity_my_order, container, false);
        LoginCacheUtil cacheUtil = new LoginCacheUtil(getActivity());
        mobileUser = cacheUtil.getMobileUser();
        if (mobileUser != null && mobileUser.getWorkerType().intValue() == WorkerType.MANAGER) {
            View sumbitBtn = rootView.findViewById(R.id.btn_publish_mission);
            sumbitBtn.setVisibility(View.VISIBLE);
            sumbitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SubmitOrderActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("order_type", 1);
                    startActivity(intent);
                }
            });
        }
        mConnectionUtil = ConnectionUtil.getInstance(getActivity());
        adapter = new MyOrderListAdapter(getActivity(), 0, datalist);
        myOrderList = (XListView) rootView.findViewById(R.id.my_order_list);
        myOrderList.setAdapter(adapter);

        mNodataView = (LinearLayout) inflater.inflate(R.layout.cv_no_order_tips, null);
        mListListener = new XListListener(getActivity(), refresh, loadMore);
        myOrderList.setXListViewListener(mListListener);
        myOrderList.setRecyclerListener(adapter);
        myOrderList.setOnScrollListener(adapter);
        myOrderList.setPullRefreshEnable(true);
        myOrderList.setPullLoadEnable(false);
        myOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表头部占一个位置
                int index = --position;
                String orderId = datalist.get(index).get("id");
                Bundle bundle = new Bundle();
                bundle.putString("id", orderId);
                Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                intent.putExtras(bundle);

                startActivityForResult(intent, 0);
            }
        });
        loadDataList();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getResources().getString(R.string.all_order_list));
        setLeftTitleButtonInvisible();
    }

    private void loadDataList() {
        myOrderList.stopRefresh();
        myOrderList.setRefreshTime(DateUtil.getDate(new Date(), "yyyy年MM月dd日 HH:mm:ss"));
        JSONObject getConnectParamJson = ConnectionUtil.getInstance(getActivity()).getGetConnectParamJson();
        try {
            getConnectParamJson.put("userId", "" + mobileUser.getId());
            getConnectParamJson.put("pageNo", mConnectionUtil.getPageIndex() + "");
            getConnectParamJson.put("orderType", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> postParam = ConnectionUtil.getInstance(getActivity()).getPostConnectParam(getConnectParamJson);
        BaseTask bt = new BaseTask(ddi, getActivity(), getActivity().getSupportFragmentManager(), "api_order_userlist", null,
                postParam, "api_order_userlist");
        bt.setDoCache(false);
        bt.setDoTips(true);
        bt.setProgress(true);

        BaseTask.taskExecute(bt);
    }

    BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
        @Override
        public void displayData(String data, boolean cacheData, String backparams)
                throws Exception {
            if (TextUtility.isEmpty(data)) {
                myOrderList.stopRefresh();
                myOrderList.setRefreshTime(new Date().toLocaleString());
                return;
            }
            JSONObject dataJsonObject = null;

            dataJsonObject = new JSONObject(data);
            // 返回的页码与当前页码相同时不处理
            if (dataJsonObject.optInt("pageIndex") == mConnectionUtil.getPageIndex()) {
                return;
            }
            JSONArray arrayJson = dataJsonObject.getJSONArray("list");
            Map<String, String> map;
            if (arrayJson != null && arrayJson.length() > 0) {
                if (mConnectionUtil.getPageIndex() == 1) {
                    datalist.clear();
                    if (isNotdataAdded) {
                        myOrderList.removeHeaderView(mNodataView);
                        isNotdataAdded = false;
                    }
                }
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject profileObject = arrayJson.getJSONObject(i);
                    map = new HashMap<String, String>();
                    map.put("id", profileObject.optString("id"));
                    map.put("order_no", profileObject.optString("orderNo"));
                    map.put("order_time", profileObject.optString("showorderTime"));
                    map.put("order_username", profileObject.optString("workerName"));
                    map.put("order_skill", profileObject.optString("skillName"));
                    map.put("order_level", profileObject.optString("levelName"));
                    map.put("order_state", profileObject.optString("statusName"));
                    datalist.add(map);
                }
            } else {
                if (mConnectionUtil.getPageIndex() == 1 && !isNotdataAdded) {
                    myOrderList.addHeaderView(mNodataView, null, false);
                    mNodataView.setVisibility(View.VISIBLE);
                    isNotdataAdded = true;
                }
            }
            mConnectionUtil.setTotalPage(dataJsonObject.optInt("totalPages"));
            if (mConnectionUtil.hasNextPage()) {
                myOrderList.setPullLoadEnable(true);
            } else {
                myOrderList.setPullLoadEnable(false);
            }


            adapter.notifyDataSetChanged();
        }
    };


    boolean isNotdataAdded = false;
    boolean isLoadMoreAdded = false;

    XListListener.IRefresh refresh = new XListListener.IRefresh() {

        @Override
        public void onRefresh() {
            mConnectionUtil.setPageIndex(1);
            loadDataList();
        }
    };

    XListListener.ILoadMore loadMore = new XListListener.ILoadMore() {

        @Override
        public void onLoadMore() {
            mConnectionUtil.setPageIndex(mConnectionUtil.getPageIndex() + 1);
            loadDataList();
        }
    };
}
