/*
 * Plain mutable holder pairing a break id with an int collect value.
 */
package com.garlavo.liudao.model.event;

public class BreakCollectEvent {
    public String breakId;
    public int collect;
}
