/*
 * Shows the comments for one article in a paged list and lets the user post a new comment from a
 * header row. The article id and toolbar title come from the launching intent, and the access
 * token comes from the cached user info; both go into every request. Scrolling to the bottom
 * advances the page string and requests the next page. loadingMore and canLoadPage decide whether
 * a response is a first load or an appended page, and whether the page number may move on. Posting
 * checks the text, shows a progress dialog, and closes the screen on success.
 */
package com.zenlalio.yljt.addgame;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.ArticleCommitCommentBean;
import com.torsarix.nui.yhsuper.bean.ArticleMeCommentBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.zenlalio.game.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
    private View contentView;
    private String articleId;
    private String toolbarTitle;
    private EditText commentEditText;
    private Button commitButton;
    private ProgressDialog progressDialog;
    private NativeUserInfoBean userInfo;
    private String accessToken;
    private ListView listView;
    private View headerView,footerView;
    private MeCommentAdapter adapter;
    /**
     * True while a scroll-triggered page request is in flight. It blocks further triggers and
     * tells the response handler to append to the list instead of rebinding the adapter.
     */
    private boolean loadingMore=false;
    /**
     * Allows the next scroll trigger to advance page. It is cleared when a request fires or fails,
     * and set again only after a page returns items, so an empty or failed page is requested again
     * under the same number.
     */
    private boolean canLoadPage=true;
    private int totalItemCount, lastVisiblePosition;
    List<ArticleMeCommentBean.DataBean> comments =new ArrayList<>();
    /**
     * Held as a string and sent as-is in the request map. It starts at "1" and is parsed and
     * incremented by the scroll listener.
     */
    private String page="1";
    private String pageSize="15";//每页15条数据

    @Override
    protected void initViews() {
        // With nothing cached under the key, this getObject overload returns a new empty
        // NativeUserInfoBean instead of null, so the getAccessToken call at the end of this method
        // still has an object to read.
        userInfo = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        footerView = LayoutInflater.from(mContext).inflate(R.layout.listview_load_footview,null);
        headerView = LayoutInflater.from(mContext).inflate(R.layout.listview_headitem_view, null);
        progressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        // The comment box and submit button live in the list header, so they scroll away with the
        // comments.
        commentEditText = (EditText) headerView.findViewById(R.id.et_comment_content);
        commitButton = (Button) headerView.findViewById(R.id.bt_commit_comment);
        commitButton.setOnClickListener(this);
        // contentView is assigned in createContentView, so this method relies on that having run
        // first.
        listView = (ListView) contentView.findViewById(R.id.lv_me_comment);
        listView.addHeaderView(headerView);
        // The footer is added unselectable and starts hidden; it is shown only while a further
        // page loads.
        listView.addFooterView(footerView,null,false);
        footerView.setVisibility(View.GONE);
        // Starts with no data; the first successful load replaces this adapter with one bound to
        // comments.
        adapter = new MeCommentAdapter(mContext, null);
        listView.setAdapter(adapter);
        TextView tv_toolbar = (TextView) contentView.findViewById(R.id.tv_toolbar);
        ImageView iv_back = (ImageView) contentView.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        articleId = getIntent().getStringExtra("id");
        toolbarTitle = getIntent().getStringExtra("toolbar");
        tv_toolbar.setText(toolbarTitle);
        accessToken = userInfo.getAccessToken();
    }

    private void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }
    private void closeActivity(){
        finish();
    }
    @Override
    protected View createContentView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.fragment_comment_article, null);
        return contentView;
    }

    @Override
    protected void initData() {
        // Loads the current page before the scroll listener is attached. That first response
        // rebinds the adapter because loadingMore is still false.
        loadMeComments();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d("===1==","scrollState = "+scrollState);
                // Fires when the last row the ListView counts, which includes the header and
                // footer it adds, is on screen and scrolling has stopped. -1 is ListView's invalid
                // position before rows are laid out. The two positions are cached by onScroll
                // below.
                if(!loadingMore && totalItemCount > 1 && lastVisiblePosition != -1 && lastVisiblePosition == (totalItemCount-1) && scrollState == SCROLL_STATE_IDLE){
                    loadingMore = true;
                    // Example: page "1" with canLoadPage true becomes "2", and canLoadPage goes
                    // false. If page 2 returns items, canLoadPage becomes true again and the next
                    // trigger asks for "3". If page 2 returns nothing or fails, the next trigger
                    // asks for "2" again.
                    if(canLoadPage){
                        int i = Integer.parseInt(page);
                        page = ""+ (i + 1);
                    }
                    canLoadPage = false;
                    footerView.setVisibility(View.VISIBLE);
                    loadMeComments();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Caches the values the idle check above needs, since onScrollStateChanged does
                // not receive them.
                lastVisiblePosition = view.getLastVisiblePosition();
                CommentActivity.this.totalItemCount = totalItemCount;
                Log.d("===1==","firstVisibleItem = "+firstVisibleItem+",visibleItemCount = "+visibleItemCount+",totalItemCount = "+totalItemCount+",lastVisiblePosition = "+lastVisiblePosition);
            }
        });
    }

    /**
     * Sends the article id, token, page, page size and installed version code. How the response is
     * merged depends on loadingMore as it stood when this call was made.
     */
    private void loadMeComments() {
        Map<String, String> params = new HashMap<>();
        int versionCode = ApkInfo.getPackageVersionCode(mContext,mContext.getPackageName());
        params.put("article_id",articleId);
        params.put("access_token",accessToken);
        params.put("page",page);
        params.put("list_rows",pageSize);
        params.put("version",versionCode+"");
        RetrofitClient.getServiceApi().getMeComment(params).enqueue(new Callback<ArticleMeCommentBean>() {
            @Override
            public void onResponse(Call<ArticleMeCommentBean> call, retrofit2.Response<ArticleMeCommentBean> response) {
                if(response.isSuccessful()){
                    ArticleMeCommentBean articleMeCommentBean = response.body();
                    if(articleMeCommentBean != null){
                        List<ArticleMeCommentBean.DataBean> data = articleMeCommentBean.getData();
                        // First load: appends to comments and binds a new adapter to that list,
                        // replacing the one created with null in initViews.
                        if(!loadingMore){
                            comments.addAll(data);
                            adapter = new MeCommentAdapter(mContext,comments);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty page ends the loading state but leaves canLoadPage false.
                            // page therefore keeps its value, and the next scroll to the bottom
                            // requests it again.
                            if(data.size() == 0){
                                showToast("没有更多数据");
                                loadingMore = false;
                                footerView.setVisibility(View.GONE);
                            }else{
                                // Appends to the same list object this adapter was built with, so
                                // a notify is enough.
                                comments.addAll(data);
                                adapter.notifyDataSetChanged();
                                footerView.setVisibility(View.GONE);
                                canLoadPage = true;
                                loadingMore = false;
                            }
                        }
                    }else{
                        onLoadFailed();
                    }

                }else{
                    onLoadFailed();
                }
            }
            @Override
            public void onFailure(Call<ArticleMeCommentBean> call, Throwable t) {
                onLoadFailed();
            }
        });
    }
    /**
     * Shared by an HTTP error, a null body and a network failure. The toast appears only for paged
     * loads; a failed first load just hides the footer. Clearing canLoadPage keeps page unchanged
     * for the retry.
     */
    private void onLoadFailed(){
        canLoadPage = false;
        footerView.setVisibility(View.GONE);
        if(loadingMore){
            showToast("加载失败,请重试");
        }
        loadingMore = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                closeActivity();
                break;
            case R.id.bt_commit_comment:
                // The length limit applies to the trimmed text, counted in Java chars: 150 passes
                // and 151 is rejected.
                String trim = commentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(trim)) {
                    ToastUtils.show(mContext, "请先填写评论内容");
                    break;
                } else {
                    // Both values come from initViews; if either is empty the post is rejected
                    // before any request is made.
                    if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(articleId)) {
                        showToast("评论失败,请重试~");
                    } else {
                        if (trim.length() > 150) {
                            showToast("请控制字数在150个以内");
                        } else {
                            // The dialog can be cancelled with Back but not by touching outside
                            // it. A result from the request dismisses it.
                            progressDialog.show();
                            progressDialog.setMessage("正在提交,请等待...");
                            progressDialog.setCancelable(true);
                            progressDialog.setCanceledOnTouchOutside(false);
                            //提交评论
                            commitComment2(trim, accessToken, articleId);
                            break;
                        }
                    }
                }
    }
    }

    /**
     * Posts the trimmed text with the article id and token. Only a result code e of 0 counts as
     * success: it shows a toast, dismisses the dialog and finishes the activity. Every other code,
     * a non-success HTTP status, a null body and a network failure all go through onCommitFailed.
     */
    private void commitComment2(String trim, String accessToken, String articleId) {
        Map<String,String> params = new HashMap<>();
        params.put("article_id", articleId);
        params.put("access_token",accessToken);
        params.put("content",trim);
        RetrofitClient.getServiceApi().commitComment(params).enqueue(new Callback<ArticleCommitCommentBean>() {
            @Override
            public void onResponse(Call<ArticleCommitCommentBean> call, retrofit2.Response<ArticleCommitCommentBean> response) {
                if(response.isSuccessful()){
                    ArticleCommitCommentBean bean = response.body();
                    if(bean != null){

                        // The data object is read without a null check, so the body is expected to
                        // carry one.
                        int e = bean.getData().getE();
                        switch (e){
                            case 0:
                                ToastUtils.show(mContext,"评论成功~");
                                if(progressDialog != null){
                                    progressDialog.dismiss();
                                }
                                closeActivity();
                                break;
                            // Codes 1 to 3 are handled the same way as any other non-zero code.
                            case 1:
                            case 2:
                            case 3:
                                onCommitFailed();
                                break;
                            default:
                                onCommitFailed();
                        }
                    }else{
                        onCommitFailed();
                    }
                }else{
                    onCommitFailed();
                }
            }

            @Override
            public void onFailure(Call<ArticleCommitCommentBean> call, Throwable t) {
                onCommitFailed();
            }
        });
    }
    /**
     * Leaves the typed text in the box, so the user can submit again.
     */
    private void onCommitFailed(){
        ToastUtils.show(mContext,"评论失败,请尝试重新提交");
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingMore = false;
    }


}
