/*
 * Shows a list of items fetched from the server in a RecyclerView and redraws it as the fragment
 * comes back into view. onCreateView builds the list with an empty MeItemAdapter, starts the
 * request, and registers a receiver for a lost-login action and a user-info update action;
 * onDestroy unregisters it. A successful non-empty response replaces the adapter's data. Resume,
 * unhide and a lost-login broadcast only rebind the existing rows and never refetch them.
 */
package com.zenlalio.yljt.addgame;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsarix.nui.yhsuper.bean.MeItemListBean;
import com.zenlalio.game.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeFragment extends BaseFragment {

    private View rootView;
    private MeItemAdapter adapter;
    private static final String TAG = "MeFragment";

    private RecyclerView recyclerView;
    private ProgressDialog loadingDialog;
    public MeFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        // The adapter must exist before the request starts so the callback has something to fill.
        initRecyclerView();
        requestMeItems();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOGIN_LOSE");
        filter.addAction("ACTION_UPDATA_USERINFO");
        // Registered on mContext, so it keeps receiving while the fragment is hidden, until
        // onDestroy unregisters it.
        mContext.registerReceiver(userReceiver, filter);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Both this and onResume just rebind the current rows; neither requests the list again.
        super.onHiddenChanged(hidden);
        if(adapter != null)
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null)
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        mContext.unregisterReceiver(userReceiver);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new MeItemAdapter(mContext);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A non-empty list replaces the adapter's data, while an empty or null list leaves the rows as
     * they were. A null body throws inside the try and is swallowed the same way, and network
     * failures are only logged.
     */
    private void requestMeItems() {
        RetrofitClient.getServiceApi().requestMeItem().enqueue(new Callback<MeItemListBean>() {
            @Override
            public void onResponse(Call<MeItemListBean> call, Response<MeItemListBean> response) {
                if(response.isSuccessful()){
                    try {

                        List<MeItemListBean.DataBean> data = response.body().getData();
                        if(data != null && data.size()>0){
                            if(adapter != null){
                                adapter.setData(data);
                            }
                        }

                    } catch (Exception e) {//其它错误

                    }
                }
            }
            @Override
            public void onFailure(Call<MeItemListBean> call, Throwable t) {
                Log.d(TAG, "onFailure: ");
            }
        });
    }
    /**
     * Dispatches on the action string; actions other than the two registered ones fall to default
     * and are ignored.
     */
    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_LOGIN_LOSE":
                    try {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "ACTION_UPDATA_USERINFO":
                    // Hands the refresh to CommUtils; this branch does not redraw the list itself.
                    new CommUtils().refreshUserInfo(mContext);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Creates the dialog once and reuses it. After show(), its content is replaced by the
     * progress_ly layout; an id of 0 from ResourceUtil2 keeps the default message view.
     */
    private void showLoading(){
        if(loadingDialog == null){
            loadingDialog = new ProgressDialog(mContext);
            loadingDialog.setMessage("正在加载中。。。");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
        int contentViewId =  ResourceUtil2.getLayoutId("progress_ly",mContext);
        if(contentViewId != 0){
            loadingDialog.setContentView(contentViewId);
        }
    }
    private void hideLoading(){
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }
}
