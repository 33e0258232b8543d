/*
 * Builds and shows a no-title AlertDialog whose whole window content is an inflated layout. It is
 * returned already visible and cannot be dismissed by touching outside it.
 */
package com.zenlalio.yljt.addgame;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.zenlalio.game.R;

public class DialogUtil {

    public static AlertDialog createDialog(Context context, int layoutId) {
        View decorView = LayoutInflater.from(context).inflate(layoutId, null);
        AlertDialog dialog = new AlertDialog.Builder(context,R.style.theme_dialog_no_title).create();
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        // Shown before setContentView because AlertDialog installs its own layout on first show,
        // which would replace any content set earlier.
        dialog.show();
        if(decorView != null){
            window.setContentView(decorView);
        }
        return dialog;
    }
}
