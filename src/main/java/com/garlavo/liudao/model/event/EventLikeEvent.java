/*
 * Plain mutable holder for the id of a single event.
 */
package com.garlavo.liudao.model.event;

public class EventLikeEvent {
    public String eventId;
}
