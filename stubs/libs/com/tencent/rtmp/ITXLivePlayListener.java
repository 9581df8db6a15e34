// Stand-in for com.tencent.rtmp.ITXLivePlayListener (Tencent LiteAV player), written for this
// project from the app's callers only: player events (2004 = playback began, 2006 = ended).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {

    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
