/*
 * Builds StateListDrawables for two-state widgets. One form is a checked image and a default image
 * placed as the top compound drawable of a RadioButton; the other is a pressed image and an
 * unpressed image set as an ImageView background. The resource and Drawable variants do their work
 * on the calling thread. The URL variants download both images in an AsyncTask's doInBackground
 * through loadDrawableFromUrl and apply the result in onPostExecute on the main thread.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.IOException;
import java.net.URL;

public class StateDrawableUtil
{
	public static void setButtonDrawableRes(Context context, int normalTextureId, int checkTextureId, RadioButton radioButton)
	{
		StateListDrawable bg = new StateListDrawable();
		// StateListDrawable uses the first entry that matches, so the checked entry must come
		// before the empty state set, which matches every state.
		bg.addState(new int[] { android.R.attr.state_checked }, context.getResources().getDrawable(checkTextureId));

		// 默认状态图片
		bg.addState(new int[] {}, context.getResources().getDrawable(normalTextureId));

		// Bounds come from the image's own intrinsic size.
		radioButton.setCompoundDrawablesWithIntrinsicBounds(null, bg, null, null);
	}

	/**
	 * The first Drawable argument is the checked image and the second is the default image.
	 */
	public static void setButtonDrawables(Context context, Drawable checkTextureId, Drawable normalTextureId, RadioButton radioButton)
	{
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_checked }, checkTextureId);
		bg.addState(new int[] {}, normalTextureId);
		radioButton.setCompoundDrawablesWithIntrinsicBounds(null, bg, null, null);
	}

	public static void setButtonDrawablesFromUrl(final Context context, final String normalUrl, final String checkUrl, final RadioButton radioButton)
	{
		new AsyncTask<Void, Void, Drawable>()
		{
			@Override
			protected Drawable doInBackground(Void... params)
			{
				return this.createStateDrawable(params);
			}

			@Override
			protected void onPostExecute(Drawable result)
			{
				this.setDrawable(result);
			}

			protected Drawable createStateDrawable(Void... params)
			{
				StateListDrawable bg = new StateListDrawable();
				// Both downloads run one after the other on the background thread, and a failed
				// one puts null in its state.
				Drawable normalDraw = loadDrawableFromUrl(context, normalUrl);
				Drawable checkedDraw = loadDrawableFromUrl(context, checkUrl);
				bg.addState(new int[] { android.R.attr.state_checked }, checkedDraw);
				bg.addState(new int[] {}, normalDraw);
				return bg;
			}

			protected void setDrawable(Drawable result)
			{
				super.onPostExecute(result);
				// setCompoundDrawables draws nothing without bounds, so the drawable is given a
				// fixed 21 by 21 dp square first.
				result.setBounds(new Rect(0, 0, ResourceUtil2.dpToPx(context, 21.0F), ResourceUtil2.dpToPx(context, 21.0F)));
				radioButton.setCompoundDrawables(null, result, null, null);
			}
		}.execute();
	}

	public static void setBackgroundDrawablesFromUrl(final Context context, final String normalUrl, final String clickUrl, final ImageView imageView)
	{
		new AsyncTask<Void, Void, Drawable>()
		{
			@Override
			protected Drawable doInBackground(Void... params)
			{
				return this.createStateDrawable(params);
			}

			@Override
			protected void onPostExecute(Drawable result)
			{
				this.setDrawable(result);
			}

			protected Drawable createStateDrawable(Void... params)
			{
				StateListDrawable bg = new StateListDrawable();
				Drawable normalDraw = loadDrawableFromUrl(context, normalUrl);
				Drawable checkedDraw = loadDrawableFromUrl(context, clickUrl);
				bg.addState(new int[] { android.R.attr.state_pressed }, checkedDraw);
				// A negative attribute means "not pressed"; the pressed entry comes first so that
				// it wins while pressed.
				bg.addState(new int[] { -android.R.attr.state_pressed }, normalDraw);
				return bg;
			}

			protected void setDrawable(Drawable result)
			{
				super.onPostExecute(result);
				imageView.setBackgroundDrawable(result);
			}
		}.execute();
	}

	/**
	 * 通过url下载图片，返回Drawable对象，失败时返回null
	 */
	private static Drawable loadDrawableFromUrl(Context context, String url)
	{
		// An IOException, including one from a malformed URL, leaves the result null; "src" is
		// only the source name passed to the decoder.
		Drawable drawable = null;
		try
		{
			drawable = Drawable.createFromResourceStream(context.getResources(), null, new URL(url).openStream(), "src", null);
		}
		catch (IOException e)
		{
		}

		return drawable;
	}
}
