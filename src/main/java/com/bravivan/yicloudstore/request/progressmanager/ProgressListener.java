/*
 * Receives progress updates as ProgressInfo and errors tagged by a numeric id.
 */
package com.bravivan.yicloudstore.request.progressmanager;

import com.bravivan.yicloudstore.request.progressmanager.body.ProgressInfo;

public interface ProgressListener {
    void onProgress(ProgressInfo progressInfo);
    void onError(long id, Exception e);
}
