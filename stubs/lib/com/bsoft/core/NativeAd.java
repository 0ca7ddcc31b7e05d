// Stand-in for the private ad library's native-ad loader (com.bsoft.core.NativeAd): no native ad
// ever loads; load() reports failure to the listener from the main looper.
package com.bsoft.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class NativeAd {
    /** AdMob's "no fill" error code. */
    private static final int ERROR_NO_FILL = 3;

    private final FrameLayout container;
    private final String adUnitId;
    private Listener listener;

    private NativeAd(Builder builder) {
        container = builder.container;
        adUnitId = builder.adUnitId;
    }

    /** The result is posted, so a listener set right after load() still receives it. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            container.removeAllViews();
            Log.d("NativeAd", "Native ad failed to load: " + adUnitId);
            if (listener != null) {
                listener.onFailed(ERROR_NO_FILL);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onLoaded();

        void onFailed(int errorCode);
    }

    public static class Builder {
        private FrameLayout container;
        private int layout;
        private String adUnitId;

        public Builder(Context context) {
        }

        public Builder setContainer(FrameLayout container) {
            this.container = container;
            return this;
        }

        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public NativeAd build() {
            return new NativeAd(this);
        }
    }
}
