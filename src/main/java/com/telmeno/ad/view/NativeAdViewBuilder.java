package com.telmeno.ad.view;

/**
 * Names the layout a native ad is shown in and the ids of its title, subtitle, icon, call to
 * action, ad-choices and ad-flag views.
 */
public class NativeAdViewBuilder {
    public final int layoutId;
    public int titleId;
    public int subtitleId;
    public int iconId;
    public int ctaId;
    public int adChoicesId;
    public int adFlagId;

    public NativeAdViewBuilder(int layoutId) {
        this.layoutId = layoutId;
    }

    public NativeAdViewBuilder setTitleId(int id) {
        titleId = id;
        return this;
    }

    public NativeAdViewBuilder setSubtitleId(int id) {
        subtitleId = id;
        return this;
    }

    public NativeAdViewBuilder setIconId(int id) {
        iconId = id;
        return this;
    }

    public NativeAdViewBuilder setCtaId(int id) {
        ctaId = id;
        return this;
    }

    public NativeAdViewBuilder setAdChoicesId(int id) {
        adChoicesId = id;
        return this;
    }

    public NativeAdViewBuilder setAdFlagId(int id) {
        adFlagId = id;
        return this;
    }

    public NativeAdViewBuilder build() {
        return this;
    }
}
