package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: an attachment that is a file. The
 * in-process service has no file server: the file stays where the sender keeps it, and that path is its address.
 */
public class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String extension;

    public FileAttachment() {
    }

    public FileAttachment(File file) {
        this.path = file.getPath();
        this.size = file.length();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        this.extension = dot >= 0 ? name.substring(dot + 1) : null;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getExtension() {
        return extension;
    }

    /** Where the file is fetched from: its local path, as there is no file server. */
    public String getUrl() {
        return path;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        try {
            json.put("path", path);
            json.put("size", size);
            json.put("ext", extension);
            write(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** Fills this attachment from JSON that toJson wrote. */
    public void fromJson(String attach) {
        try {
            JSONObject json = new JSONObject(attach);
            path = json.optString("path", null);
            size = json.optLong("size");
            extension = json.optString("ext", null);
            read(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected void write(JSONObject json) throws JSONException {
    }

    protected void read(JSONObject json) {
    }
}
