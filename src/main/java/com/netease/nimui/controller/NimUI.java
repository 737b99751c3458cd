/*
 * A single instance is built eagerly when the class loads, and callers reach the settings through
 * getInstance().getSettingsProvider(). The provider is final with no setter, so the answers below
 * cannot be changed at run time.
 */
package com.netease.nimui.controller;

/**
 * The nimui settings that the chat widgets read. The app has no speaker option of its own, so the
 * default settings play voice messages on the loudspeaker.
 */
public class NimUI {
    private static final NimUI instance = new NimUI();

    private final SettingsProvider settingsProvider = new SettingsProvider() {
        @Override
        public boolean isSpeakerOpened() {
            // Always true, so every reader of this setting gets the loudspeaker.
            return true;
        }
    };

    public static NimUI getInstance() {
        return instance;
    }

    public SettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    public interface SettingsProvider {
        /**
         * Whether voice messages play on the loudspeaker (true) or the earpiece (false).
         */
        boolean isSpeakerOpened();
    }
}
