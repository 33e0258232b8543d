/*
 * Binds this layout's child views by resource name the first time it draws, tags the clickable
 * ones with "1" to "6", and sends their taps to onClick. Tags 1 to 4 toggle four check marks so
 * that at most one shows, and getSelectedType reports which one does. Tag 5 closes the dialog
 * passed to setDialog, and tag 6 moves allViewLayout. getSelectedType and resetChecks read fields
 * that stay null until the first draw has bound them.
 */
package com.zenlalio.yljt.addgame;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class IconPickerLayout extends RelativeLayout implements View.OnClickListener {
    private static final boolean ENABLED = true;
    private Dialog dialog;
    private EditText nameEdit;
    private ImageView photoCheck, editCheck, gameCheck, calendarCheck, imageBack;
    private RelativeLayout photoLayout, editLayout, gameLayout, calendarLayout, allViewLayout;
    private Context context;
    private String packageName;
    /**
     * Guards initViewsOnce. dispatchDraw runs on every frame, but the lookups and listener wiring
     * happen only on the first one, so every view field is null until this layout has drawn once.
     */
    private boolean initialized = false;
    private LinearLayout contentLayout;

    public IconPickerLayout(Context context) {
        this(context, null);
    }

    public IconPickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconPickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        packageName = context.getPackageName();
    }

    /**
     * Stores the dialog that a tap on the tag-5 view closes through dismiss. dismiss clears it
     * again, so it must be set anew before a later tap can close anything.
     */
    public void setDialog(Dialog d) {
        this.dialog = d;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        initViewsOnce();
    }

    private void initViewsOnce() {
        if (!initialized) {
            // Set before the lookups, so a lookup that throws on one frame is not tried again on
            // the next.
            initialized = true;
            // The second argument becomes the view's tag, and onClick parses it to pick a case: 1
            // to 4 toggle the check marks, 5 dismisses the dialog, and 6 moves allViewLayout.
            photoLayout = (RelativeLayout) findView("dialog_photo_lay", "1");
            editLayout = (RelativeLayout) findView("dialog_edit_lay", "2");
            gameLayout = (RelativeLayout) findView("dialog_game_lay", "3");
            calendarLayout = (RelativeLayout) findView("dialog_calendar_lay", "4");
            imageBack = (ImageView) findView("dialog_image_back", "5");
            //editText框
            nameEdit = (EditText) findView("pop_name_edit", "6");
            // Looked up without a tag or listener, so taps on this view and on the four check
            // images never reach onClick.
            allViewLayout = (RelativeLayout) findView("all_view_relative");

            photoCheck = (ImageView) findView("dialog_photo_check");
            editCheck = (ImageView) findView("dialog_edit_check");
            gameCheck = (ImageView) findView("dialog_game_check");
            calendarCheck = (ImageView) findView("dialog_calendar_check");
        }
    }

    @Override
    public void onClick(View v) {
        // Only views wired by the two-argument findView carry a tag here, and each tag is a digit
        // string, so parsing yields 1 to 6.
        int type = Integer.valueOf(v.getTag().toString());
        switch (type) {
            case 1:
                // Cases 1 to 4 share one pattern that keeps at most one check visible but allows
                // none. With edit checked, tapping photo hides edit and then shows photo; tapping
                // photo again only hides it, leaving nothing selected.
                if (photoCheck.getVisibility() != View.VISIBLE) {
                    resetChecks();
                    photoCheck.setVisibility(View.VISIBLE);
                } else {
                    photoCheck.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (editCheck.getVisibility() != View.VISIBLE) {
                    resetChecks();
                    editCheck.setVisibility(View.VISIBLE);
                } else {
                    editCheck.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (gameCheck.getVisibility() != View.VISIBLE) {
                    resetChecks();
                    gameCheck.setVisibility(View.VISIBLE);
                } else {
                    gameCheck.setVisibility(View.GONE);
                }
                break;
            case 4:
                if (calendarCheck.getVisibility() != View.VISIBLE) {
                    resetChecks();
                    calendarCheck.setVisibility(View.VISIBLE);
                } else {
                    calendarCheck.setVisibility(View.GONE);
                }
                break;
            case 5:
                dismiss();
                break;
            case 6:
                // Changes the existing layout params object in place, dropping centering on both
                // axes and keeping only horizontal centering.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) allViewLayout.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, getId());
                break;
        }
    }

    /**
     * Checks the marks in a fixed order and returns the key of the first visible one. Because
     * clicks leave at most one visible, the order matters only if marks are shown by other code.
     * Returns null when none is checked.
     */
    public String getSelectedType() {
        if (photoCheck.getVisibility() == VISIBLE) {
            return "custom_photo";
        } else if (editCheck.getVisibility() == VISIBLE) {
            return "custom_edit";
        } else if (gameCheck.getVisibility() == VISIBLE) {
            return "custom_game";
        } else if (calendarCheck.getVisibility() == VISIBLE) {
            return "custom_calendar";
        }

        return null;
    }


    /**
     * Hides all four checks. The click cases call it before showing one, so only one can be
     * selected.
     */
    public void resetChecks() {
        calendarCheck.setVisibility(View.GONE);
        gameCheck.setVisibility(View.GONE);
        editCheck.setVisibility(View.GONE);
        photoCheck.setVisibility(View.GONE);
    }

    private View findView(String id) {
        // Resolves the id from its resource name at runtime in the app's own package.
        // getIdentifier returns 0 when no such name exists.
        int viewId = context.getResources().getIdentifier(id, "id", packageName);
        return this.findViewById(viewId);
    }

    private View findView(String id, String tag) {
        View v = findView(id);
        // The tag and listener go onto the view that was found, so a name that matches no view
        // fails here with a null pointer.
        v.setTag(tag);
        v.setOnClickListener(this);
        return v;
    }


    public void dismiss() {
        // Skips a dialog that is unset or already hidden. Clearing the field afterwards makes
        // repeat calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void log(Object obj) {
        Log.d("RelativeLayoutForDialog", "MSG: " + obj);
    }
}
