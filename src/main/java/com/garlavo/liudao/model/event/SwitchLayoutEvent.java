/*
 * Carries one layout flag, isLinear, which is false until it is set.
 */
package com.garlavo.liudao.model.event;

public class SwitchLayoutEvent {
    public boolean isLinear;
}
