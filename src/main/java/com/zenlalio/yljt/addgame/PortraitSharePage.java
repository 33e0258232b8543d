/*
 * Scales the share page against a 720-pixel-wide design: getRatio divides the screen width by 720,
 * so 1080 gives 1.5, and the design title height is 96.
 */
package com.zenlalio.yljt.addgame;

import cn.sharesdk.onekeyshare.tcp43er48gtut;

import com.mob.tools.utils.ResHelper;

public class PortraitSharePage extends SharePage {
    private static final int DESIGN_SCREEN_WIDTH = 720;
    private static final int DESIGN_TITLE_HEIGHT = 96;

    public PortraitSharePage(tcp43er48gtut themeList) {
        super(themeList);
    }

    @Override
    protected float getRatio() {
        float screenWidth = (float) ResHelper.getScreenWidth(activity);
        return screenWidth / 720.0F;
    }

    @Override
    protected int getDesignTitleHeight() {
        return 96;
    }
}
