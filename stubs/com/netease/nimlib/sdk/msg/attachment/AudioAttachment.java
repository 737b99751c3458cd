package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: a voice attachment with its duration (ms).
 */
public class AudioAttachment extends FileAttachment {
    private long duration;

    public AudioAttachment() {
    }

    public AudioAttachment(File file, long duration) {
        super(file);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.put("dur", duration);
    }

    @Override
    protected void read(JSONObject json) {
        duration = json.optLong("dur");
    }
}
