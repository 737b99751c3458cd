/*
 * Gathers resource ids as static int fields in nested holder classes, one holder per resource
 * kind, with ids split into chat-row views and menu views and strings into messages and summaries.
 * Every field takes its value from the matching R field, so a resource renamed or removed breaks
 * the build at its line here, not where the id is used. Callers write
 * ResourceIds.DrawableIds.emoji_00 and the like, and the field names copy R's names exactly.
 */
package com.netease.nimui;

/**
 * The resource ids of the nimui code under the names it uses: each holder is R's own value.
 */
public final class ResourceIds {
    /**
     * The private constructor leaves the class as a namespace only; no instance can be made
     * outside it.
     */
    private ResourceIds() {
    }

    /** R.drawable: drawables */
    public static final class DrawableIds {
        /**
         * The emoji names are padded to two digits up to emoji_99 and unpadded from emoji_100 on.
         * Index 7 is named emoji_07 and index 100 is named emoji_100, so code that builds a name
         * from an index must pad to at least two digits.
         */
        public static final int emoji_00 = R.drawable.emoji_00;
        public static final int emoji_01 = R.drawable.emoji_01;
        public static final int emoji_02 = R.drawable.emoji_02;
        public static final int emoji_03 = R.drawable.emoji_03;
        public static final int emoji_04 = R.drawable.emoji_04;
        public static final int emoji_05 = R.drawable.emoji_05;
        public static final int emoji_06 = R.drawable.emoji_06;
        public static final int emoji_07 = R.drawable.emoji_07;
        public static final int emoji_08 = R.drawable.emoji_08;
        public static final int emoji_09 = R.drawable.emoji_09;
        public static final int emoji_10 = R.drawable.emoji_10;
        public static final int emoji_11 = R.drawable.emoji_11;
        public static final int emoji_12 = R.drawable.emoji_12;
        public static final int emoji_13 = R.drawable.emoji_13;
        public static final int emoji_14 = R.drawable.emoji_14;
        public static final int emoji_15 = R.drawable.emoji_15;
        public static final int emoji_16 = R.drawable.emoji_16;
        public static final int emoji_17 = R.drawable.emoji_17;
        public static final int emoji_18 = R.drawable.emoji_18;
        public static final int emoji_19 = R.drawable.emoji_19;
        public static final int emoji_20 = R.drawable.emoji_20;
        public static final int emoji_21 = R.drawable.emoji_21;
        public static final int emoji_22 = R.drawable.emoji_22;
        public static final int emoji_23 = R.drawable.emoji_23;
        public static final int emoji_24 = R.drawable.emoji_24;
        public static final int emoji_25 = R.drawable.emoji_25;
        public static final int emoji_26 = R.drawable.emoji_26;
        public static final int emoji_27 = R.drawable.emoji_27;
        public static final int emoji_28 = R.drawable.emoji_28;
        public static final int emoji_29 = R.drawable.emoji_29;
        public static final int emoji_30 = R.drawable.emoji_30;
        public static final int emoji_31 = R.drawable.emoji_31;
        public static final int emoji_32 = R.drawable.emoji_32;
        public static final int emoji_33 = R.drawable.emoji_33;
        public static final int emoji_34 = R.drawable.emoji_34;
        public static final int emoji_35 = R.drawable.emoji_35;
        public static final int emoji_36 = R.drawable.emoji_36;
        public static final int emoji_37 = R.drawable.emoji_37;
        public static final int emoji_38 = R.drawable.emoji_38;
        public static final int emoji_39 = R.drawable.emoji_39;
        public static final int emoji_40 = R.drawable.emoji_40;
        public static final int emoji_41 = R.drawable.emoji_41;
        public static final int emoji_42 = R.drawable.emoji_42;
        public static final int emoji_43 = R.drawable.emoji_43;
        public static final int emoji_44 = R.drawable.emoji_44;
        public static final int emoji_45 = R.drawable.emoji_45;
        public static final int emoji_46 = R.drawable.emoji_46;
        public static final int emoji_47 = R.drawable.emoji_47;
        public static final int emoji_48 = R.drawable.emoji_48;
        public static final int emoji_49 = R.drawable.emoji_49;
        public static final int emoji_50 = R.drawable.emoji_50;
        public static final int emoji_51 = R.drawable.emoji_51;
        public static final int emoji_52 = R.drawable.emoji_52;
        public static final int emoji_53 = R.drawable.emoji_53;
        public static final int emoji_54 = R.drawable.emoji_54;
        public static final int emoji_55 = R.drawable.emoji_55;
        public static final int emoji_56 = R.drawable.emoji_56;
        public static final int emoji_57 = R.drawable.emoji_57;
        public static final int emoji_58 = R.drawable.emoji_58;
        public static final int emoji_59 = R.drawable.emoji_59;
        public static final int emoji_60 = R.drawable.emoji_60;
        public static final int emoji_61 = R.drawable.emoji_61;
        public static final int emoji_62 = R.drawable.emoji_62;
        public static final int emoji_63 = R.drawable.emoji_63;
        public static final int emoji_64 = R.drawable.emoji_64;
        public static final int emoji_65 = R.drawable.emoji_65;
        public static final int emoji_66 = R.drawable.emoji_66;
        public static final int emoji_67 = R.drawable.emoji_67;
        public static final int emoji_68 = R.drawable.emoji_68;
        public static final int emoji_69 = R.drawable.emoji_69;
        public static final int emoji_70 = R.drawable.emoji_70;
        public static final int emoji_71 = R.drawable.emoji_71;
        public static final int emoji_72 = R.drawable.emoji_72;
        public static final int emoji_73 = R.drawable.emoji_73;
        public static final int emoji_74 = R.drawable.emoji_74;
        public static final int emoji_75 = R.drawable.emoji_75;
        public static final int emoji_76 = R.drawable.emoji_76;
        public static final int emoji_77 = R.drawable.emoji_77;
        public static final int emoji_78 = R.drawable.emoji_78;
        public static final int emoji_79 = R.drawable.emoji_79;
        public static final int emoji_80 = R.drawable.emoji_80;
        public static final int emoji_81 = R.drawable.emoji_81;
        public static final int emoji_82 = R.drawable.emoji_82;
        public static final int emoji_83 = R.drawable.emoji_83;
        public static final int emoji_84 = R.drawable.emoji_84;
        public static final int emoji_85 = R.drawable.emoji_85;
        public static final int emoji_86 = R.drawable.emoji_86;
        public static final int emoji_87 = R.drawable.emoji_87;
        public static final int emoji_88 = R.drawable.emoji_88;
        public static final int emoji_89 = R.drawable.emoji_89;
        public static final int emoji_90 = R.drawable.emoji_90;
        public static final int emoji_91 = R.drawable.emoji_91;
        public static final int emoji_92 = R.drawable.emoji_92;
        public static final int emoji_93 = R.drawable.emoji_93;
        public static final int emoji_94 = R.drawable.emoji_94;
        public static final int emoji_95 = R.drawable.emoji_95;
        public static final int emoji_96 = R.drawable.emoji_96;
        public static final int emoji_97 = R.drawable.emoji_97;
        public static final int emoji_98 = R.drawable.emoji_98;
        public static final int emoji_99 = R.drawable.emoji_99;
        public static final int emoji_100 = R.drawable.emoji_100;
        public static final int emoji_101 = R.drawable.emoji_101;
        public static final int emoji_102 = R.drawable.emoji_102;
        public static final int emoji_103 = R.drawable.emoji_103;
        public static final int emoji_104 = R.drawable.emoji_104;
        public static final int emoji_105 = R.drawable.emoji_105;
        public static final int emoji_106 = R.drawable.emoji_106;
        public static final int emoji_107 = R.drawable.emoji_107;
        public static final int emoji_108 = R.drawable.emoji_108;
        public static final int emoji_109 = R.drawable.emoji_109;
        public static final int emoji_110 = R.drawable.emoji_110;
        public static final int emoji_111 = R.drawable.emoji_111;
        public static final int emoji_112 = R.drawable.emoji_112;
        public static final int emoji_113 = R.drawable.emoji_113;
        public static final int emoji_114 = R.drawable.emoji_114;
        public static final int emoji_115 = R.drawable.emoji_115;
        /**
         * After emoji_115 the names jump to emoji_145 and then emoji_160 through emoji_167. No
         * holder here carries 116 to 144 or 146 to 159, so counting past 115 does not reach these
         * fields.
         */
        public static final int emoji_145 = R.drawable.emoji_145;
        public static final int emoji_160 = R.drawable.emoji_160;
        public static final int emoji_161 = R.drawable.emoji_161;
        public static final int emoji_162 = R.drawable.emoji_162;
        public static final int emoji_163 = R.drawable.emoji_163;
        public static final int emoji_164 = R.drawable.emoji_164;
        public static final int emoji_165 = R.drawable.emoji_165;
        public static final int emoji_166 = R.drawable.emoji_166;
        public static final int emoji_167 = R.drawable.emoji_167;
        /**
         * Past the emojis, the drawable names run in alphabetical order.
         */
        public static final int nim_bg_chat_unlock = R.drawable.nim_bg_chat_unlock;
        public static final int nim_bg_chat_unlock_vip = R.drawable.nim_bg_chat_unlock_vip;
        public static final int nim_btn_chat_emoji_selector = R.drawable.nim_btn_chat_emoji_selector;
        public static final int nim_btn_chat_more_selector = R.drawable.nim_btn_chat_more_selector;
        public static final int nim_btn_chat_private_cancel = R.drawable.nim_btn_chat_private_cancel;
        public static final int nim_btn_chat_private_more = R.drawable.nim_btn_chat_private_more;
        public static final int nim_btn_chat_voice_private = R.drawable.nim_btn_chat_voice_private;
        public static final int nim_btn_chat_voice_selector = R.drawable.nim_btn_chat_voice_selector;
        public static final int nim_chat_press_speak_bg = R.drawable.nim_chat_press_speak_bg;
        public static final int nim_chat_press_speak_private = R.drawable.nim_chat_press_speak_private;
        public static final int nim_chat_text_edit = R.drawable.nim_chat_text_edit;
        public static final int nim_chat_text_edit_private = R.drawable.nim_chat_text_edit_private;
        /**
         * The chatfrom voice drawables come as a plain name and a "1" name, while chatto has only
         * the plain one; the same pattern holds for voice_from_playing and voice_to_playing below.
         */
        public static final int nim_chatfrom_voice_play = R.drawable.nim_chatfrom_voice_play;
        public static final int nim_chatfrom_voice_play1 = R.drawable.nim_chatfrom_voice_play1;
        public static final int nim_chatto_voice_play = R.drawable.nim_chatto_voice_play;
        public static final int nim_default_image = R.drawable.nim_default_image;
        /**
         * nim_delete_expression is the same string that NimEmojiMenu uses as the text of its
         * delete cell.
         */
        public static final int nim_delete_expression = R.drawable.nim_delete_expression;
        public static final int nim_emoji_expression_nav = R.drawable.nim_emoji_expression_nav;
        /**
         * These eight are numbered 01 to 08, so unlike the emoji names they have no 00.
         */
        public static final int nim_record_animate_01 = R.drawable.nim_record_animate_01;
        public static final int nim_record_animate_02 = R.drawable.nim_record_animate_02;
        public static final int nim_record_animate_03 = R.drawable.nim_record_animate_03;
        public static final int nim_record_animate_04 = R.drawable.nim_record_animate_04;
        public static final int nim_record_animate_05 = R.drawable.nim_record_animate_05;
        public static final int nim_record_animate_06 = R.drawable.nim_record_animate_06;
        public static final int nim_record_animate_07 = R.drawable.nim_record_animate_07;
        public static final int nim_record_animate_08 = R.drawable.nim_record_animate_08;
        public static final int nim_recording_text_hint_bg = R.drawable.nim_recording_text_hint_bg;
        public static final int nim_voice_from_playing = R.drawable.nim_voice_from_playing;
        public static final int nim_voice_from_playing1 = R.drawable.nim_voice_from_playing1;
        public static final int nim_voice_to_playing = R.drawable.nim_voice_to_playing;
    }

    /** R.layout: layouts */
    public static final class LayoutIds {
        /**
         * Message rows have a received and a sent layout for text, video and voice. Only received
         * layouts exist for tip and unknown.
         */
        public static final int nim_item_big_expression = R.layout.nim_item_big_expression;
        public static final int nim_item_expression = R.layout.nim_item_expression;
        public static final int nim_item_more_menu = R.layout.nim_item_more_menu;
        public static final int nim_row_received_text = R.layout.nim_row_received_text;
        public static final int nim_row_received_tip = R.layout.nim_row_received_tip;
        public static final int nim_row_received_unknown = R.layout.nim_row_received_unknown;
        public static final int nim_row_received_video = R.layout.nim_row_received_video;
        public static final int nim_row_received_voice = R.layout.nim_row_received_voice;
        public static final int nim_row_sent_text = R.layout.nim_row_sent_text;
        public static final int nim_row_sent_video = R.layout.nim_row_sent_video;
        public static final int nim_row_sent_voice = R.layout.nim_row_sent_voice;
        /**
         * Both a primary_menu and a primary_menu2 layout are held, and the input menu has only its
         * "2" form.
         */
        public static final int nim_widget_chat_input_menu2 = R.layout.nim_widget_chat_input_menu2;
        public static final int nim_widget_chat_primary_menu = R.layout.nim_widget_chat_primary_menu;
        public static final int nim_widget_chat_primary_menu2 = R.layout.nim_widget_chat_primary_menu2;
        public static final int nim_widget_voice_recorder = R.layout.nim_widget_voice_recorder;
    }

    /** R.id: view ids (chat rows) */
    public static final class IdIds {
        /**
         * iv_chat_voice appears both here and in ViewIds. Both read R.id.iv_chat_voice, so the two
         * fields always hold the same value.
         */
        public static final int emoji_chat_menu = R.id.emoji_chat_menu;
        public static final int fl_extend_container = R.id.fl_extend_container;
        public static final int iv_chat_voice = R.id.iv_chat_voice;
        public static final int iv_unread_voice = R.id.iv_unread_voice;
        public static final int iv_video_play = R.id.iv_video_play;
        public static final int iv_video_thumb = R.id.iv_video_thumb;
        public static final int ll_loading = R.id.ll_loading;
        public static final int more_chat_menu = R.id.more_chat_menu;
        public static final int primary_chat_menu = R.id.primary_chat_menu;
        public static final int tv_chat_content = R.id.tv_chat_content;
        public static final int tv_count_down = R.id.tv_count_down;
        public static final int tv_load_percent = R.id.tv_load_percent;
        public static final int tv_private_video = R.id.tv_private_video;
        public static final int tv_video_duration = R.id.tv_video_duration;
        public static final int tv_voice_length = R.id.tv_voice_length;
    }

    /** R.id: view ids (menus and panels) */
    public static final class ViewIds {
        /**
         * These ids are looked up in the menu and panel layouts; tv_press_speak and recording_hint
         * sit next to the voice recorder strings in StringIds.
         */
        public static final int btn_send_message = R.id.btn_send_message;
        public static final int et_send_message = R.id.et_send_message;
        public static final int iv_chat_face = R.id.iv_chat_face;
        public static final int iv_chat_menu_img = R.id.iv_chat_menu_img;
        public static final int iv_chat_more = R.id.iv_chat_more;
        public static final int iv_chat_unlock = R.id.iv_chat_unlock;
        public static final int iv_chat_voice = R.id.iv_chat_voice;
        public static final int iv_expression = R.id.iv_expression;
        public static final int iv_team_tag = R.id.iv_team_tag;
        public static final int mic_image = R.id.mic_image;
        public static final int recording_hint = R.id.recording_hint;
        public static final int tv_chat_menu_name = R.id.tv_chat_menu_name;
        public static final int tv_press_speak = R.id.tv_press_speak;
        public static final int tv_unlock_tip = R.id.tv_unlock_tip;
    }

    /** R.string: strings */
    public static final class StringIds {
        /**
         * These names keep R's own case, e.g. Recording_without_permission with a capital beside
         * move_up_to_cancel in lower case, so references must copy them letter for letter.
         */
        public static final int Recording_without_permission = R.string.Recording_without_permission;
        public static final int Send_voice_need_sdcard_support = R.string.Send_voice_need_sdcard_support;
        public static final int The_recording_time_is_too_short = R.string.The_recording_time_is_too_short;
        public static final int move_up_to_cancel = R.string.move_up_to_cancel;
        public static final int recoding_fail = R.string.recoding_fail;
        public static final int release_to_cancel = R.string.release_to_cancel;
        public static final int send_failure_please = R.string.send_failure_please;
        public static final int unknown_message_type = R.string.unknown_message_type;
    }

    /** R.string: strings (message summaries) */
    public static final class Strings {
        /**
         * Each of five kinds (custom, location, picture, video, voice) comes as a pair: a plain
         * name and a _group name. Code choosing one per kind can rely on both fields existing.
         */
        public static final int custom = R.string.custom;
        public static final int custom_group = R.string.custom_group;
        public static final int location = R.string.location;
        public static final int location_group = R.string.location_group;
        public static final int picture = R.string.picture;
        public static final int picture_group = R.string.picture_group;
        public static final int video = R.string.video;
        public static final int video_group = R.string.video_group;
        public static final int voice = R.string.voice;
        public static final int voice_group = R.string.voice_group;
    }
}
