package com.bravivan.yicloudstore.request.progressmanager.body;

/**
 * The state of one upload at one moment. Each upload has its own id, increasing with each upload.
 */
public class ProgressInfo {

    private final long id;
    private final long currentBytes;
    private final long contentLength;

    public ProgressInfo(long id, long currentBytes, long contentLength) {
        this.id = id;
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
    }

    public long getId() {
        return id;
    }

    /**
     * 0-100.
     */
    public int getPercent() {
        if (contentLength <= 0) {
            return isFinish() ? 100 : 0;
        }
        return (int) (currentBytes * 100 / contentLength);
    }

    public boolean isFinish() {
        return currentBytes >= contentLength;
    }
}
