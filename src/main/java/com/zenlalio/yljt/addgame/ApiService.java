package com.zenlalio.yljt.addgame;

import com.torsarix.nui.yhsuper.bean.ADBean;
import com.torsarix.nui.yhsuper.bean.ActivityBean;
import com.torsarix.nui.yhsuper.bean.ArticleCommitCommentBean;
import com.torsarix.nui.yhsuper.bean.ArticleMeCommentBean;
import com.torsarix.nui.yhsuper.bean.CommAppPageConfigBean;
import com.torsarix.nui.yhsuper.bean.DakaReceiveInviteBean;
import com.torsarix.nui.yhsuper.bean.FeedBackInfoBean;
import com.torsarix.nui.yhsuper.bean.FeedBackReplyBean;
import com.torsarix.nui.yhsuper.bean.InviteShareSuccBean;
import com.torsarix.nui.yhsuper.bean.JrttAccessTokenBean;
import com.torsarix.nui.yhsuper.bean.JrttNewsItemBean;
import com.torsarix.nui.yhsuper.bean.LoginConfigBean;
import com.torsarix.nui.yhsuper.bean.MainTabConfig;
import com.torsarix.nui.yhsuper.bean.MeItemListBean;
import com.torsarix.nui.yhsuper.bean.MessageNumBean;
import com.torsarix.nui.yhsuper.bean.NewUserBean;
import com.torsarix.nui.yhsuper.bean.PhoneMsgBean;
import com.torsarix.nui.yhsuper.bean.RecommendNewsBean;
import com.torsarix.nui.yhsuper.bean.RegisterNumberBean;
import com.torsarix.nui.yhsuper.bean.UserBean;
import com.torsarix.nui.yhsuper.bean.UserClickBean;
import com.torsarix.nui.yhsuper.bean.Version_appBean;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The app server's API, paths relative to AppConfig.apiUrl (see ApiUrls).
 */
public interface ApiService {

    @GET
    Call<ResponseBody> getData(@Url String url);

    @GET(ApiUrls.messageIndex)
    Call<ResponseBody> getCommonMessage(@QueryMap Map<String, String> params);

    @GET(ApiUrls.messageNum)
    Call<MessageNumBean> getCommonMessageNum(@Query("meid") String meid, @Query("access_token") String accessToken);

    @GET(ApiUrls.feedbackReply)
    Call<FeedBackReplyBean> getFbReply(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiUrls.feedbackCreate)
    Call<FeedBackInfoBean> submitFeedBack(@FieldMap Map<String, String> params);

    @GET(ApiUrls.articleCommentIndex)
    Call<ArticleMeCommentBean> getMeComment(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiUrls.articleCommentCreate)
    Call<ArticleCommitCommentBean> commitComment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiUrls.appRecommendLogs)
    Call<UserClickBean> tjNewsInfo(@Field("app_recommend_id") String appRecommendId, @Field("version") String version,
                                   @Field("channel") String channel, @Field("meid") String meid,
                                   @Field("long_time") String longTime);

    @FormUrlEncoded
    @POST(ApiUrls.shareFriendTo)
    Call<InviteShareSuccBean> inviteShareSuccess(@Field("share_code") String shareCode);

    @GET(ApiUrls.adIndex)
    Call<ADBean> getAdShowConfig(@Query("access_token") String accessToken, @Query("ad_site_id") String adSiteId,
                                 @Query("meid") String meid, @Query("version") String version,
                                 @Query("app_count") String appCount, @Query("channel") String channel,
                                 @Query("meid_create_time") String meidCreateTime, @Query("is_new_user") String isNewUser);

    @GET(ApiUrls.accountInfo)
    Call<UserBean> openappAccountInfo(@Query("access_token") String accessToken, @Query("version") String version);

    @FormUrlEncoded
    @POST(ApiUrls.receiveShareCode)
    Call<DakaReceiveInviteBean> receiveDakaInvite(@Field("access_token") String accessToken, @Field("code") String code,
                                                  @Field("is_new_user") String isNewUser);

    @GET(ApiUrls.homePageModule)
    Call<CommAppPageConfigBean> requestHomePageModule(@Query("version") String version, @Query("channel") String channel,
                                                      @Query("meid") String meid, @Query("meid_create_time") String meidCreateTime);

    @GET("v1/sys/appVersion")
    Call<Version_appBean> getServerAppVersionCode(@Query("platform") int platform, @Query("pkg") String pkg,
                                                  @Query("cps_id") String cpsId, @Query("channel") String channel,
                                                  @Query("version_code") String versionCode, @Query("version_name") String versionName,
                                                  @Query("bit") String bit, @Query("meid") String meid);

    @FormUrlEncoded
    @POST(ApiUrls.deviceUsersCreate)
    Call<NewUserBean> createNewUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiUrls.deviceUsersOpen)
    Call<UserClickBean> upLoadOpenNumber(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiUrls.deviceUsersActive)
    Call<UserClickBean> upLoadEveryDayActive(@FieldMap Map<String, String> params);

    @GET(ApiUrls.appRecommend)
    Call<RecommendNewsBean> getRecommendNews(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST(ApiUrls.sendSms)
    Call<PhoneMsgBean> getPhoneMsg(@Field("data") String data);

    @FormUrlEncoded
    @POST(ApiUrls.register)
    Call<RegisterNumberBean> registerNumber(@Field("phone") String phone, @Field("password") String password);

    @FormUrlEncoded
    @POST(ApiUrls.backPwd)
    Call<RegisterNumberBean> forgetPwd(@Field("phone") String phone, @Field("password") String password);

    @GET(ApiUrls.oauthLoginPath)
    Call<LoginConfigBean> gainConfigToLogin();

    @FormUrlEncoded
    @POST(ApiUrls.oauthUser)
    Call<UserBean> doLogin(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(ApiUrls.loginPwd)
    Call<UserBean> pwdLoginSK(@Field("phone") String phone, @Field("password") String password,
                              @Field("version") String version, @Field("invite_code") String inviteCode,
                              @Field("is_new_user") String isNewUser);

    @FormUrlEncoded
    @POST(ApiUrls.loginCode)
    Call<UserBean> checkSmsCode(@Field("phone") String phone, @Field("code") String code,
                                @Field("version") String version, @Field("invite_code") String inviteCode,
                                @Field("is_new_user") String isNewUser);

    @GET(ApiUrls.myMenuIndex)
    Call<MeItemListBean> requestMeItem();

    @GET(ApiUrls.huodongIndex)
    Call<ActivityBean> requestActivity(@QueryMap Map<String, String> params);

    @GET(ApiUrls.appMenuIndex)
    Call<MainTabConfig> requestMainTabConfig();

    @FormUrlEncoded
    @POST(ApiUrls.adLogs)
    Call<UserClickBean> adClickCount(@Field("ad_site_id") String adSiteId, @Field("ad_id") String adId,
                                     @Field("where") String where, @Field("hou") String hou,
                                     @Field("meid") String meid, @Field("app_count") String appCount,
                                     @Field("version") String version, @Field("channel") String channel);

    @FormUrlEncoded
    @POST(ApiUrls.openLogsCreate)
    Call<UserClickBean> TjOpenAppCount(@FieldMap Map<String, String> params);

    @GET("jrtt/access_token")
    Call<JrttAccessTokenBean> requestJrttToken(@QueryMap Map<String, String> params);

    @GET("jrtt/articles")
    Call<JrttNewsItemBean> requestJrttNews(@QueryMap Map<String, String> params);
}
