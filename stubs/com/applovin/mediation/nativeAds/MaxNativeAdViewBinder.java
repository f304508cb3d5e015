package com.applovin.mediation.nativeAds;

/**
 * Stand-in for AppLovin's native view binder (the SDK's dependencies are not served here): the
 * layout a native ad view is inflated from, and the ids of its parts.
 */
public class MaxNativeAdViewBinder {

    /**
     * Only layoutRes is read by this stub's MaxNativeAdView, which just inflates the layout. The
     * ids are kept, but no ad content is placed in those views, unlike AppLovin's SDK, which fills
     * them.
     */
    final int layoutRes;
    final int titleId;
    final int bodyId;
    final int iconId;
    final int mediaId;
    final int optionsId;
    final int callToActionId;

    MaxNativeAdViewBinder(Builder b) {
        layoutRes = b.layoutRes;
        titleId = b.titleId;
        bodyId = b.bodyId;
        iconId = b.iconId;
        mediaId = b.mediaId;
        optionsId = b.optionsId;
        callToActionId = b.callToActionId;
    }

    public static class Builder {

        final int layoutRes;
        int titleId;
        int bodyId;
        int iconId;
        int mediaId;
        int optionsId;
        int callToActionId;

        public Builder(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        public Builder setTitleTextViewId(int id) {
            titleId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            bodyId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            iconId = id;
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            mediaId = id;
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            optionsId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
