// Stand-in for com.tencent.rtmp.ui.TXCloudVideoView (Tencent LiteAV player), written for this
// project: the view a TXLivePlayer renders into. Here it is a plain FrameLayout.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Releases the view's renderer; this stand-in holds none. */
    public void onDestroy() {
    }
}
