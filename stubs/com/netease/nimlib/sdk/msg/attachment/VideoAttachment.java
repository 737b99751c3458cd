package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: a video attachment with its duration and
 * frame size as the sender gave them. No thumbnail file is made; the thumbnail is read from the video.
 */
public class VideoAttachment extends FileAttachment {
    private long duration;
    private int width;
    private int height;

    public VideoAttachment() {
    }

    /**
     * displayName is ignored here, while the SDK's file attachments keep a display name that
     * getDisplayName returns.
     */
    public VideoAttachment(File file, long duration, int width, int height, String displayName) {
        super(file);
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getThumbPath() {
        return null;
    }

    public String getThumbUrl() {
        return getUrl();
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.put("dur", duration);
        json.put("w", width);
        json.put("h", height);
    }

    @Override
    protected void read(JSONObject json) {
        duration = json.optLong("dur");
        width = json.optInt("w");
        height = json.optInt("h");
    }
}
