/*
 * Plain mutable holder for the id of a single dynamic.
 */
package com.garlavo.liudao.model.event;

public class DynamicLikeEvent {
    public String dynamicId;
}
