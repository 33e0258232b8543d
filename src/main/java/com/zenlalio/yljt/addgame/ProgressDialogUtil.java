/*
 * Keeps one process-wide loading dialog with a spinning image and a message, built from resources
 * looked up by name. setContext must be called with an Activity before showProgress, because the
 * context is cast to Activity for the isFinishing checks. showProgress builds the dialog only when
 * none exists and shows it if it is hidden. dismiss cancels and drops it, so the next showProgress
 * builds it again, possibly for a new context. Touching outside and the back key do not close it,
 * so closing is left to dismiss.
 */
package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义加载框
 * 
 */
public class ProgressDialogUtil
{
	private static final String TAG = "ProgressDialogUtil";
	private static ProgressDialogUtil instance = null;
	private Dialog dialog = null;
	/**
	 * Held until setContext replaces it, and read by every showProgress call.
	 */
	private Context context;

	private ProgressDialogUtil()
	{

	}

	public static ProgressDialogUtil getInstance()
	{
		if (instance == null)
		{
			synchronized (ProgressDialogUtil.class)
			{
				if (instance == null)
				{
					instance = new ProgressDialogUtil();
				}
			}
		}
		return instance;
	}

	public void setContext(Context c)
	{
		this.context = c;
	}

	
	/**
	 * loginTips is a string resource name, not the text itself; it is turned into an id with
	 * getIdentifier and shown with setText(int).
	 */
	public void showProgress(String loginTips)
	{
		LinearLayout progress_note_ll;
		ImageView iv_more_info;

		// When a dialog already exists, its layout, message and context are reused unchanged, so a
		// new loginTips takes effect only after dismiss.
		if (dialog == null)
		{
			// A null or finishing context leaves dialog null, so nothing is shown.
			if (context != null && !((Activity) context).isFinishing())
			{
				View dialog_layout = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("custom_progress_dialog", "layout", context.getPackageName()), null, false);
				int custom_progress_dialog_layout01 = context.getResources().getIdentifier("custom_progress_dialog_layout01", "id", context.getPackageName());
				//设置旋转的小图片
				ImageView imageView = (ImageView) dialog_layout.findViewById(context.getResources().getIdentifier("custom_progress_dialog_img", "id", context.getPackageName()));
			    int spinnerId = context.getResources().getIdentifier("spinner", "drawable", context.getPackageName());
			    //设置显示的图片
			    imageView.setImageDrawable(context.getResources().getDrawable(spinnerId));
			    //设置动画
			    int spinnerAnim = context.getResources().getIdentifier("progress_animator", "anim", context.getPackageName());
			    imageView.startAnimation(AnimationUtils.loadAnimation(context, spinnerAnim));
			    
				TextView tv = (TextView) dialog_layout.findViewById(context.getResources().getIdentifier("progress_note", "id", context.getPackageName()));	
				tv.setText(context.getResources().getIdentifier(loginTips, "string", context.getPackageName()));
				
				int dialogTheme = context.getResources().getIdentifier("custom_dialog_theme", "style", context.getPackageName());
				// 对话框
				dialog = new Dialog(context, dialogTheme);
				int bg = context.getResources().getIdentifier("dialog_transparent_bg", "drawable", context.getPackageName());
				dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(bg));

				dialog.setContentView(dialog_layout);
				
				// 点击外部不让消失
				dialog.setCanceledOnTouchOutside(false);

				dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						// Returning true marks the back key as handled, so the dialog stays open.
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							// 按下返回键，不消失
							return true;
						}
						else
						{
							return false;
						}
					}
				});
				
				// 显示更多信息
				progress_note_ll = (LinearLayout) dialog_layout.findViewById(context.getResources().getIdentifier("ll_more_info", "id", context.getPackageName()));
				iv_more_info = (ImageView) dialog_layout.findViewById(context.getResources().getIdentifier("iv_more_info", "id", context.getPackageName()));

				
			}
		}

		// The isShowing check prevents calling show again on a dialog that is already visible.
		if (dialog != null && !dialog.isShowing() && !((Activity) context).isFinishing())
		{
			dialog.show();
		}
	}

	/**
	 * If cancel throws, the exception is printed and the field keeps its dialog.
	 */
	public void dismiss()
	{
		try
		{
			if (dialog != null)
			{
				dialog.cancel();
				dialog = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when no dialog has been built or after dismiss.
	 */
	public boolean isShowing()
	{
		if (dialog != null)
		{
			return dialog.isShowing();
		}
		else
		{
			return false;
		}
	}

	public interface Callback2
	{
		public void onComplete();
	}
}
