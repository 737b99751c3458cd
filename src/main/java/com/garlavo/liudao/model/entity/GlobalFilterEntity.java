/*
 * Plain data holder with four public snake_case fields and no logic.
 */
package com.garlavo.liudao.model.entity;

public class GlobalFilterEntity {

    public int channel_examine;
    public String img_android_16_9;
    public String img_android_18_9;
    public int is_examine_data;
}
