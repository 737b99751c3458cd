/*
 * Describes a media item carried in a custom message: the file's local path and URL, its cover's
 * path and URL, and width and height. It maps the item to and from a JSON object using short keys
 * such as w and h. parseData and packData use the same keys, so a packed object parses back to the
 * same values, except that null strings come back as "".
 */
package com.garlavo.liudao.nim;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息
 */
public class SnapchatAttachment extends CustomAttachment {
    /**
     * 消息类型
     */
    private int sourceType;
    /**
     * 文件本地路径
     */
    private String path;
    /**
     * 文件的云端URL路径
     */
    private String url;
    /**
     * 视频封面的云端URL路径
     */
    private String coverUrl;
    /**
     * 视频封面本地路径
     */
    private String coverPath;
    /**
     * 图片宽度
     */
    private int width;
    /**
     * 图片高度
     */
    private int height;


    public SnapchatAttachment(int type) {
        super(type);
    }

    @Override
    public void parseData(JSONObject data) {
        // A missing source_type falls back to 1, while a missing w or h falls back to 0 and a
        // missing string to "".
        sourceType = data.optInt("source_type", 1);
        path = data.optString("path");
        url = data.optString("url");
        coverUrl = data.optString("cover_url");
        coverPath = data.optString("cover_path");
        width = data.optInt("w");
        height = data.optInt("h");
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        try {
            data.put("source_type", sourceType);
            // putOpt leaves out any null string, so only the paths and URLs that are set appear;
            // source_type, w and h are always written.
            data.putOpt("path", path);
            data.putOpt("url", url);
            data.putOpt("cover_url", coverUrl);
            data.putOpt("cover_path", coverPath);
            data.put("w", width);
            data.put("h", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
