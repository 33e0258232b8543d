/*
 * Stores and reads saved web links in the web_collect_info table through a HandleUserDbHelper
 * built from the constructor's context. Each method opens a writable database, performs one
 * insert, delete, update or full query, and closes the database before returning. queryWebCollects
 * turns every row into a WebCollectBean.
 */
package com.zenlalio.yljt.addgame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torsarix.nui.yhsuper.bean.WebCollectBean;

import java.util.ArrayList;
import java.util.List;

public class WebCollectInfoDao{
    private final HandleUserDbHelper dbHelper;
    private String tag="WebCollectInfoDao";
    private Context context;

    public WebCollectInfoDao(Context context) {
        this.context=context;
        dbHelper=new HandleUserDbHelper(context);
    }

    /**
     * 插入单条网页收藏信息
     */
    public void insertWebCollect(String titles,String link_url,String icon_url,String descz){
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("titles",titles);
        values.put("link_url",link_url);;
        values.put("icon_url",icon_url);
        values.put("descz",descz);
        db.insert("web_collect_info",null,values);
        values.clear();
        db.close();
    }

    /**
     * 删除单条网页收藏信息
     */
    public void deleteWebCollect(String _id){
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        // Deletes the row whose _id matches the given string; no match removes nothing.
        db.delete("web_collect_info","_id = ?",new String[]{_id});
        db.close();
    }

    /**
     * 修改单条网页收藏信息
     */
    public void updateWebCollect(String _id,String titles,String icon_url){
        // Only titles and icon_url change. _id is rewritten with the same value, and link_url and
        // descz are left as they are.
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("_id",_id);
        values.put("titles",titles);
        values.put("icon_url",icon_url);;
        db.update("web_collect_info",values,"_id = ?",new
                String[]{_id});
        db.close();
    }
    /**
     * 查询全部网页收藏信息
     */
    public List<WebCollectBean> queryWebCollects(){
        List<WebCollectBean> infos=new ArrayList<WebCollectBean>();
        SQLiteDatabase db=dbHelper.getWritableDatabase();

        // No selection or ordering is given, so every row comes back in the order SQLite returns.
        Cursor cursor=db.query("web_collect_info",null,null,null,null,null,null);
        // An empty table skips the loop, so the method returns an empty list, not null.
        if(cursor.moveToFirst()){
            do{
                int  _id=cursor.getInt(cursor.getColumnIndex("_id"));
                String titles=cursor.getString(cursor.getColumnIndex("titles"));
                String icon_url=cursor.getString(cursor.getColumnIndex("icon_url"));
                String link_url=cursor.getString(cursor.getColumnIndex("link_url"));
                Log.d(tag, _id+"");
                WebCollectBean info=new WebCollectBean();
                // The integer _id is stored as a string, the same form deleteWebCollect and
                // updateWebCollect take.
                info.set_id(_id+"");
                info.setTitle(titles);
                info.setIconUrl(icon_url);
                info.setLinkUrl(link_url);
                infos.add(info);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return infos;
    }
}
