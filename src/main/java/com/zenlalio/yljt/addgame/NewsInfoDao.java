/*
 * Keeps click records in the local news_info table until the server accepts them. insertNews
 * stores one row; uploadAllNews walks every row and sends each through reportNews, and a row is
 * removed with deleteNews only when the server answers with code 200, so failed or rejected
 * uploads stay for the next pass. Each method gets its own database handle from the helper and
 * closes it when done, which lets deleteNews run later from an asynchronous callback.
 */
package com.zenlalio.yljt.addgame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torsarix.nui.yhsuper.bean.UserClickBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsInfoDao {

	private Context context;
	private final HandleUserDbHelper dbHelper;
	private String tag = "NewsInfoDao";
	/**
	 * 构造函数,完成初始化工作
	 * 
	 * @param context
	 *            上下文对象
	 */
	public NewsInfoDao(Context context) {
		this.context = context;
		dbHelper = new HandleUserDbHelper(context);
	}
	
	/**
	 * 添加一条点击记录
	 * @param ori_app_recommendId
	 */
	public void insertNews(String ori_app_recommendId, String long_time, String appversion, String appchannel, String phoneMeid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("app_recommend_id", ori_app_recommendId);
		values.put("long_time", long_time);
		values.put("appversion", appversion);
		values.put("appchannel", appchannel);
		values.put("phoneMeid", phoneMeid);
		db.insert("news_info", null, values);
		values.clear();
		db.close();
	}

	/**
	 *删除一条点击记录
	 * @param id
	 */
	public void deleteNews(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Rows are removed by their _id, which uploadAllNews reads and reportNews passes back on
		// success.
		String sql = "_id = ?";
		db.delete("news_info", sql, new String[] {id});
		db.close();
	}

	/**
	 * 上传所有未上传的用户点击数据
	 */
	public void uploadAllNews() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Reads every row with no filter, so each call re-sends all rows still stored, including
		// ones whose earlier upload has not yet answered.
		Cursor cursor = db.query("news_info", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String app_recommendId = cursor.getString(cursor.getColumnIndex("app_recommend_id"));
				String appchannel = cursor.getString(cursor.getColumnIndex("appchannel"));
				String appversion = cursor.getString(cursor.getColumnIndex("appversion"));
				String long_time = cursor.getString(cursor.getColumnIndex("long_time"));
				String imei = cursor.getString(cursor.getColumnIndex("phoneMeid"));
				Log.d(tag,id+"");
				// The upload is asynchronous; the loop moves on without waiting, so all rows are
				// sent in one pass.
				reportNews(id, app_recommendId, appchannel, appversion, long_time, imei);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
	}

	/**
	 * 上报用户数据到后端
	 * @param app_recommendId
	 * @param cChannel
	 * @param cVer
	 * @param long_time
	 * @param imei
	 */
	private void reportNews(final int id, String app_recommendId, String cChannel, String cVer, String long_time, String imei) {
		// tjNewsInfo takes the version before the channel, the reverse of this method's
		// parameters.
		RetrofitClient.getServiceApi().tjNewsInfo(app_recommendId, cVer, cChannel, imei, long_time).enqueue(new Callback<UserClickBean>() {
			@Override
			public void onResponse(Call<UserClickBean> call, Response<UserClickBean> response) {
				if (response.isSuccessful()) {
					UserClickBean body = response.body();
					if (body != null) {
						// Only a body code of 200 deletes the row; an HTTP error, empty body,
						// other code or network failure leaves it for the next uploadAllNews.
						if (body.getCode() == 200) {
							deleteNews("" + id);
						}
					}
				}
			}

			@Override
			public void onFailure(Call<UserClickBean> call, Throwable t) {

			}
		});
	}
}
