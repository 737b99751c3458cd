/*
 * Gives an int code for each kind of uploaded file; the values skip numbers, so they cannot serve
 * as array indexes.
 */
package com.garlavo.liudao.model;

public interface UploadFileType {
    int FACE_PHOTO_TYPE = 1;
    int HEAD_IMAGE_TYPE = 2;
    int ALBUM_PHOTO_TYPE = 3;
    int ALBUM_VIDEO_TYPE = 4;
    // 投诉照片
    int COMPLAINT_PHOTO_TYPE = 6;
    // 聊天照片
    int CHAT_PHOTO_TYPE = 7;
    // 聊天视频
    int CHAT_VIDEO_TYPE = 8;
    // 车辆信息
    int CAR_PHOTO_TYPE = 13;
    // 意见反馈
    int FEEDBACK_PHOTO_TYPE = 15;
    int AUTH_VIDEO_TYPE = 101;
}
