/*
 * Builds a bottom popup of share targets gathered from several channels and starts the one the
 * user picks. onCreate gets the channel ids from CacheCleaner and queries each channel for
 * activities matching the incoming intent's action and type. It keeps only entries whose package
 * is in the local app list, and for one fixed target package it merges in a second query.
 * ShareAdapter flattens the per-channel lists into ShareItems: with none the activity finishes,
 * with a single special target it launches at once, otherwise the handler shows the popup. A
 * tapped cell copies the original intent, points it at the chosen component and starts it through
 * CacheCleaner for that item's channel; dismissing the popup finishes the activity.
 */
package com.zenlalio.game;

import com.zenlalio.yljt.GameUtilExt;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.applist.AppListManager;
import com.zenlalio.yljt.download.CacheCleaner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShareCenterActivity extends Activity implements DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener {
	
	/**
	 * Key of the int extra read in onCreate; GameUtilExt.getShareAppPkg maps its value to the
	 * target package, and a missing extra yields TYPE_NONE.
	 */
	public static final String EXTRA_TYPE = "type";

	public static final int TYPE_NONE = -1;

	/**
	 * The TYPE_ constants run consecutively from 0 to 3.
	 */
	public static final int TYPE_FIRST = 0;
	public static final int TYPE_SECOND = TYPE_FIRST + 1;
	public static final int TYPE_THIRD = TYPE_SECOND + 1;
	public static final int TYPE_FOURTH = TYPE_THIRD + 1;

	private static String TAG = "ShareCenterActivity";
	private static boolean DEBUG = false;
	/**
	 * Reassigned from PluginInstaller.getInstance() on every onCreate and initialised there only
	 * when isVmReady() is false.
	 */
	private static PluginInstaller shareConfig;
	/**
	 * Message code that the handler turns into a showPopup call.
	 */
	private static final int MSG_SHOW_POPUP = 1;	

	private GridView gridView;
	private ShareAdapter adapter;
	/**
	 * Replaced in onCreate by the ids from CacheCleaner; ShareAdapter walks it in order, so its
	 * order sets the order of cells in the grid.
	 */
	List<Integer> channelIds = new ArrayList<Integer>();
	public int itemLayoutId;
	private PopupWindow popupWindow;
	private View popupView;
	private View anchorView;
	/**
	 * Set at most once in onCreate, to the first installed app matching the target package, and
	 * used in showPopup as the argument of the share_to title.
	 */
	String targetAppName;// 对应点中图标时所属于的分享平台

	private Context context;
	private RelativeLayout rootLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        this.context =this;		
		// Resolved by name and 0 when absent; the value is reused below to decide whether the
		// empty-result toast is shown.
		int layoutId = getResources().getIdentifier("share_center_main", "layout", getPackageName());
		setContentView(layoutId);
		rootLayout = (RelativeLayout) findViewById(R.id.share_center_main_top);
		shareConfig = PluginInstaller.getInstance();
		Intent origIntent = getIntent();
		// When the extra maps to no package, shareAppPkg is null and every installed, non-special
		// app is offered.
		int type = origIntent.getIntExtra(EXTRA_TYPE, TYPE_NONE);
		String shareAppPkg =GameUtilExt.getShareAppPkg(type);
		if (DEBUG) {
			Log.d(TAG, "origIntent: " + origIntent + ", getType = "
					+ origIntent.getType()+", type = "+type+", sPkg = "+shareAppPkg);
		}
		// Copies only the action and MIME type of the incoming intent, so the channel queries
		// match any handler of that action and type regardless of its extras.
		Intent probeIntent = new Intent(origIntent.getAction());
		probeIntent.setType(origIntent.getType());
		// Same action with a wildcard type but bound to one fixed package; its results are used
		// only when shareAppPkg equals that package.
		Intent wechatIntent =new Intent(origIntent.getAction());
		wechatIntent.setType("*/*");
		wechatIntent.setPackage("com.tencent.mm");
		// A failed init is only printed; the channel queries still run.
		try {
			if (!shareConfig.isVmReady()) {
				shareConfig.init(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		itemLayoutId = this.getLayoutIdByName("share_app_item");
		// ShareAdapter reads channelSupportedInfo by position in step with channelIds, so each channel
		// must add exactly one list below.
		channelIds = CacheCleaner.getInstance().getChannelIds();
		// A null id list becomes empty, so the loop adds nothing, the adapter count is 0 and the
		// activity finishes.
		if(channelIds==null){
			channelIds = new ArrayList<Integer>();
		}
		
		List<List<ResolveInfo>> channelSupportedInfo = new ArrayList<List<ResolveInfo>>();
		// Only packages in this list survive the filters below.
		ArrayList<AppInfo> localAppList = AppListManager.getInstance(this).loadLocalAppList();
		for(Integer integer:channelIds){
			int channel = integer.intValue();
			// Each channel is queried twice, once with probeIntent and once with wechatIntent.
			List<ResolveInfo> resolveList = CacheCleaner.getInstance().queryShareActivities(ShareCenterActivity.this, channel, probeIntent);
			List<ResolveInfo> resolveList2 = CacheCleaner.getInstance().queryShareActivities(ShareCenterActivity.this, channel, wechatIntent);
			// A null resolve list adds an empty list for this channel, keeping the index match
			// between channelIds and channelSupportedInfo for every later channel.
			if(resolveList==null){
				channelSupportedInfo.add(new ArrayList<ResolveInfo>());
			} else {
				//验证此列表是否已安装
				Iterator<ResolveInfo> iterator = resolveList.iterator();
				// Keeps an entry only if a local app has the same package and either no target is
				// set and the app is not special (sid < 0), or the entry's package equals the
				// target. For example, with shareAppPkg null an app for which specialShareApp
				// returns 0 is dropped; with a target set, only that package's entries remain.
				while(iterator.hasNext()){
					ResolveInfo ri = iterator.next();
					boolean isExist = false;
					for(AppInfo app:localAppList){
						// Stays -1 for a null app, which then fails the match anyway.
						int sid = -1;
						if (app != null) {
							sid = GameUtilExt
									.specialShareApp(app.getAppPackageName());
						}
						if (app != null
								&& ri.resolvePackageName.equals(app
										.getAppPackageName())
								&& (shareAppPkg == null ? sid < 0 : shareAppPkg
										.equals(ri.resolvePackageName))) {
							// Only the first matching target app names the title; later matches
							// leave targetAppName unchanged.
							if (this.targetAppName == null
									&& shareAppPkg != null
									&& shareAppPkg
											.equals(ri.resolvePackageName)) {
								// The mate string is appended only when app.cid is 0 and the
								// resource exists. For example, app name "A" with cid 0 becomes
								// "A" followed by that string; any other cid leaves "A".
								int appCloneFlagId = getResources()
										.getIdentifier("mate", "string",
												getPackageName());
								String appCloneFlag = "";
								if (app.cid == 0 && appCloneFlagId != 0) {
									appCloneFlag = context.getResources()
											.getString(appCloneFlagId);
								}
								targetAppName = app.getAppName()
										+ appCloneFlag;
							}
							isExist=true;
							break;
						}
					}
					// Removal goes through the iterator, so the list returned by
					// queryShareActivities is changed in place.
					if(!isExist){
						iterator.remove();
					}
				}
				// The second list is merged only when it is non-null and the target is the fixed
				// package bound to wechatIntent; in every other case it is ignored.
				if(resolveList2!=null && shareAppPkg!=null&& shareAppPkg .equals("com.tencent.mm")){
					Iterator<ResolveInfo> iterator2 = resolveList2.iterator();
					while(iterator2.hasNext()){
						ResolveInfo ri2 = iterator2.next();
						boolean isExist = false;
						// This filter checks installation only, with no special-app or target
						// test.
						for(AppInfo app:localAppList){
								if (app != null
										&& ri2.resolvePackageName.equals(app.getAppPackageName())){
									isExist=true;
									break;
								}
							}
						if(!isExist){
							iterator2.remove();
						}
					}
					// Keying by ComponentName stores an activity found by both queries once, and
					// the resolveList2 entry replaces the first because it is put later. Entries
					// without activityInfo are dropped, and the merged list follows HashMap order
					// rather than query order.
					HashMap<ComponentName, ResolveInfo> comMap = new HashMap<ComponentName, ResolveInfo>();
					for(ResolveInfo ri : resolveList){
						if(ri.activityInfo != null){
							ComponentName comName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
							comMap.put(comName, ri);
						}
					}
					for(ResolveInfo ri2 : resolveList2){
						if(ri2.activityInfo != null){
							ComponentName comName2 = new ComponentName(ri2.activityInfo.packageName, ri2.activityInfo.name);
							comMap.put(comName2, ri2);
						}
					}
					List<ResolveInfo> tempList = new ArrayList<ResolveInfo>(comMap.values());
					channelSupportedInfo.add(tempList);
				}else{
					channelSupportedInfo.add(resolveList);
				}
			}		
		}

		// 创建分享界面
        adapter = new ShareAdapter(this, origIntent, channelSupportedInfo);
		// Three outcomes follow. No items shows a toast, only when the main layout resolved, and
		// then finishes. Exactly one item with a target for which specialShareApp returns 0 or
		// more launches it directly with no popup. Otherwise the popup is shown from a message 100
		// ms later, not inside onCreate.
		if (adapter.getCount() == 0) {
			if(layoutId !=0){
				Toast.makeText(this, "暂无可分享的应用", Toast.LENGTH_SHORT).show();
			}
			finish();
		} else if (adapter.getCount() == 1
				&& shareAppPkg != null
				&& GameUtilExt.specialShareApp(shareAppPkg) >= 0) {
			adapter.launchItem(0);
			finish();
		} else {
			handler.sendEmptyMessageDelayed(MSG_SHOW_POPUP, 100);
		}
	}


	/**
	 * Built without a Looper argument at field initialisation, so messages run on the thread that
	 * created the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what==MSG_SHOW_POPUP){
				showPopup();
			}
		};
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking with 255 drops the pointer-index bits, so a down event is recognised whichever
		// pointer caused it.
		switch(event.getAction()&255) { 
		case MotionEvent.ACTION_DOWN:
	        // A down touch reaching the activity while the popup shows plays the out animation and
	        // dismisses at its end; the dismiss listener then finishes the activity.
	        if(popupWindow!=null&&popupWindow.isShowing()&&!isFinishing()){
				int animResId = getResources().getIdentifier("bottom_ok_out", "anim", context.getPackageName());  
				Animation outAnim = AnimationUtils.loadAnimation(context,animResId);
				outAnim.setAnimationListener(new Animation.AnimationListener() {  
		            @Override  
		            public void onAnimationStart(Animation animation) {  
		            }  
		            
		            @Override  
		            public void onAnimationRepeat(Animation animation) {  
		            }  
		            
		            @Override  
		            public void onAnimationEnd(Animation animation) {  
		                //更新窗口为消失状态  
		                if (popupWindow!=null&&popupWindow.isShowing()&&!isFinishing()) {  
		                	//收起窗口
		                	popupWindow.dismiss();
		                }  
		            }  
		        });  
				popupView.startAnimation(outAnim);
		    }
			break;
		default: 
			break;
		}
		// The event is always passed on to the superclass as well.
		return super.onTouchEvent(event);
	}

	/**
	 * Everything is rebuilt on each call, including a retry, so each attempt creates a new view
	 * and a new PopupWindow; if ly_share_center is not found nothing is shown.
	 */
	private void showPopup() {
		int cid = getResources().getIdentifier("ly_share_center", "layout",
				getPackageName());

		// load custom layout
		if (cid != 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			popupView = inflater.inflate(cid, null, false);
			popupView.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			// Measured with UNSPECIFIED specs before being handed to the PopupWindow.
			popupView.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			popupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			int titleId = getResources().getIdentifier("share_center_title",
					"id", getPackageName());
			TextView title = (TextView) popupView.findViewById(titleId);
			// The title changes only when a target app was named and share_to exists; share_to is
			// used as a format string with targetAppName as its one argument.
			if (targetAppName != null) {
				int shareTo = getResources().getIdentifier("share_to", "string", getPackageName());
				if(shareTo !=0){
					title.setText(String.format(this.getResources().getString(shareTo), targetAppName));
				}
			}
			int gvId = getResources().getIdentifier("gv_share_center", "id",
					getPackageName());
			gridView = (GridView) popupView.findViewById(gvId);
			gridView.setAdapter(adapter);

			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			// Ties the activity's life to the popup: any dismissal finishes it.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				//popwindow关闭事件  
				@Override  
				public void onDismiss() {  
					Log.d(TAG, "onDismiss");
				    finish();
			    }    
		      });
			// Ensures the freshly built popup is shown only once.
			if (popupWindow != null && !popupWindow.isShowing()) {
				int rootViewId = getResources().getIdentifier("share_center_root",
						"id", getPackageName());
				View rootView = (View) findViewById(rootViewId);
				try {
					popupWindow
					.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
					int animResId = getResources().getIdentifier("bottom_ok_in", "anim", context.getPackageName());  
					Animation inAnim = AnimationUtils.loadAnimation(context,animResId);
					popupView.startAnimation(inAnim);
				} catch (Exception e) {
					// If showing throws, the whole popup is rebuilt and retried 200 ms later,
					// repeating until it succeeds.
					handler.sendEmptyMessageDelayed(MSG_SHOW_POPUP, 200);
				}
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is taken as an adapter position.
		adapter.launchItem(which);
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	/**
	 * getIdentifier returns 0 when the name is not found.
	 */
	public int getIdByName(String strId) {
		return getResources().getIdentifier(strId, "id", getPackageName());
	}

	public int getLayoutIdByName(String strId) {
		return getResources().getIdentifier(strId, "layout", getPackageName());
	}

	/**
	 * Turns the per-channel resolve lists into one flat list of ShareItems that backs the grid and
	 * launchItem.
	 */
	private final class ShareAdapter extends BaseAdapter {
		private List<ShareItem> items;
		private final LayoutInflater inflater;
		private final Intent baseIntent;

		public ShareAdapter(Context context, Intent intent,
				List<List<ResolveInfo>> channelSupportedInfo) {
			baseIntent = intent;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (channelSupportedInfo != null) {
				items = new ArrayList<ShareItem>();
				// Items are grouped by channel in channelIds order. For example, ids [3, 7] with
				// lists of sizes 2 and 1 give positions 0 and 1 from channel 3 and position 2 from
				// channel 7. channelSupportedInfo must hold at least as many lists as there are
				// ids.
				for(int i = 0; i < channelIds.size(); i++){
					int channel = channelIds.get(i).intValue();
					// Looks up the list by loop position, in step with the lists added in
					// onCreate, so channel ids need not be 0..n-1.
					for (ResolveInfo resolveInfo : channelSupportedInfo
							.get(i).toArray(new ResolveInfo[] {})) {
						CharSequence label = CacheCleaner.getInstance().getLabel(channel,
								resolveInfo);
						items.add(new ShareItem(resolveInfo, channel, label));
					}
				}
			}
		}

		@Override
		public int getCount() {
			// items is null only when the adapter got a null list.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ShareItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and caches the child views once; recycled rows reuse them through the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.share_app_item, null);
				viewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.share_item_app_icon);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.share_item_app_name);
				viewHolder.uidView = (TextView) convertView
						.findViewById(R.id.tv_uid);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ShareItem item = items.get(position);
			viewHolder.iconView.setImageDrawable(CacheCleaner.getInstance().getIcon(item.channelId,
					item.resolveInfo));
			viewHolder.nameView.setText(item.label);
			// Shows the channel id plus one, so channel 0 displays "1".
			viewHolder.uidView.setText((item.channelId+1)+"");
			// The listener is replaced on every bind so it captures the current position; it
			// launches and then finishes the activity.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
			       adapter.launchItem(position);
			       finish();
				}
			});
			return convertView;
		}

		/**
		 * Returns -1 when there are no items; otherwise returns CacheCleaner.startActivity's
		 * result for the item's channel. An out-of-range which throws from items.get.
		 */
		public int launchItem(int which) {
			if (items == null) {
				return -1;
			}
			ShareItem item = items.get(which);
			// Copying baseIntent keeps the original action, type, data and extras; only the
			// component and flags are added.
			Intent intent = new Intent(baseIntent);
			ActivityInfo activity = item.resolveInfo.activityInfo;
			intent.setComponent(new ComponentName(
					activity.applicationInfo.packageName, activity.name));
			// FORWARD_RESULT sends the target's result to this activity's caller, and
			// PREVIOUS_IS_TOP treats this activity, which finishes right after, as no longer on
			// top.
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
					| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			if (DEBUG) {
				Log.d(TAG, "new intent: " + intent);
			}
			return CacheCleaner.getInstance().startActivity(item.channelId, intent);
		}
	}

	/**
	 * Links one resolved activity to the channel it came from and its display label.
	 */
	private final class ShareItem {
		ResolveInfo resolveInfo;
		int channelId;
		CharSequence label;
		Drawable icon;

		ShareItem(ResolveInfo resolveInfo, int channelId, CharSequence label) {
			this.resolveInfo = resolveInfo;
			this.channelId = channelId;
			this.label = label;
		}
	}
	
    /**
     * Caches a grid cell's views so getView does not look them up again.
     */
    private class ViewHolder{
    	ImageView iconView;
	    TextView nameView;
	    TextView uidView;
    }
}
