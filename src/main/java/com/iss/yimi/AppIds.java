package com.iss.yimi;

import com.iss.mikejz.R;

/**
 * Resource ids that the code looks up by field name through reflection (emotes, numbered view
 * slots) or that a view reads as a styleable. Each field is the R value of the same name.
 */
public class AppIds {

    /** Emote drawables: emote_000..emote_021 and activity_yimi000..activity_yimi079. */
    public static final class EmojiId {
        public static final int emote_000 = R.drawable.emote_000;
        public static final int emote_001 = R.drawable.emote_001;
        public static final int emote_002 = R.drawable.emote_002;
        public static final int emote_003 = R.drawable.emote_003;
        public static final int emote_004 = R.drawable.emote_004;
        public static final int emote_005 = R.drawable.emote_005;
        public static final int emote_006 = R.drawable.emote_006;
        public static final int emote_007 = R.drawable.emote_007;
        public static final int emote_008 = R.drawable.emote_008;
        public static final int emote_009 = R.drawable.emote_009;
        public static final int emote_010 = R.drawable.emote_010;
        public static final int emote_011 = R.drawable.emote_011;
        public static final int emote_012 = R.drawable.emote_012;
        public static final int emote_013 = R.drawable.emote_013;
        public static final int emote_014 = R.drawable.emote_014;
        public static final int emote_015 = R.drawable.emote_015;
        public static final int emote_016 = R.drawable.emote_016;
        public static final int emote_017 = R.drawable.emote_017;
        public static final int emote_018 = R.drawable.emote_018;
        public static final int emote_019 = R.drawable.emote_019;
        public static final int emote_020 = R.drawable.emote_020;
        public static final int emote_021 = R.drawable.emote_021;
        public static final int activity_yimi000 = R.drawable.activity_yimi000;
        public static final int activity_yimi001 = R.drawable.activity_yimi001;
        public static final int activity_yimi002 = R.drawable.activity_yimi002;
        public static final int activity_yimi003 = R.drawable.activity_yimi003;
        public static final int activity_yimi004 = R.drawable.activity_yimi004;
        public static final int activity_yimi005 = R.drawable.activity_yimi005;
        public static final int activity_yimi006 = R.drawable.activity_yimi006;
        public static final int activity_yimi007 = R.drawable.activity_yimi007;
        public static final int activity_yimi008 = R.drawable.activity_yimi008;
        public static final int activity_yimi009 = R.drawable.activity_yimi009;
        public static final int activity_yimi010 = R.drawable.activity_yimi010;
        public static final int activity_yimi011 = R.drawable.activity_yimi011;
        public static final int activity_yimi012 = R.drawable.activity_yimi012;
        public static final int activity_yimi013 = R.drawable.activity_yimi013;
        public static final int activity_yimi014 = R.drawable.activity_yimi014;
        public static final int activity_yimi015 = R.drawable.activity_yimi015;
        public static final int activity_yimi016 = R.drawable.activity_yimi016;
        public static final int activity_yimi017 = R.drawable.activity_yimi017;
        public static final int activity_yimi018 = R.drawable.activity_yimi018;
        public static final int activity_yimi019 = R.drawable.activity_yimi019;
        public static final int activity_yimi020 = R.drawable.activity_yimi020;
        public static final int activity_yimi021 = R.drawable.activity_yimi021;
        public static final int activity_yimi022 = R.drawable.activity_yimi022;
        public static final int activity_yimi023 = R.drawable.activity_yimi023;
        public static final int activity_yimi024 = R.drawable.activity_yimi024;
        public static final int activity_yimi025 = R.drawable.activity_yimi025;
        public static final int activity_yimi026 = R.drawable.activity_yimi026;
        public static final int activity_yimi027 = R.drawable.activity_yimi027;
        public static final int activity_yimi028 = R.drawable.activity_yimi028;
        public static final int activity_yimi029 = R.drawable.activity_yimi029;
        public static final int activity_yimi030 = R.drawable.activity_yimi030;
        public static final int activity_yimi031 = R.drawable.activity_yimi031;
        public static final int activity_yimi032 = R.drawable.activity_yimi032;
        public static final int activity_yimi033 = R.drawable.activity_yimi033;
        public static final int activity_yimi034 = R.drawable.activity_yimi034;
        public static final int activity_yimi035 = R.drawable.activity_yimi035;
        public static final int activity_yimi036 = R.drawable.activity_yimi036;
        public static final int activity_yimi037 = R.drawable.activity_yimi037;
        public static final int activity_yimi038 = R.drawable.activity_yimi038;
        public static final int activity_yimi039 = R.drawable.activity_yimi039;
        public static final int activity_yimi040 = R.drawable.activity_yimi040;
        public static final int activity_yimi041 = R.drawable.activity_yimi041;
        public static final int activity_yimi042 = R.drawable.activity_yimi042;
        public static final int activity_yimi043 = R.drawable.activity_yimi043;
        public static final int activity_yimi044 = R.drawable.activity_yimi044;
        public static final int activity_yimi045 = R.drawable.activity_yimi045;
        public static final int activity_yimi046 = R.drawable.activity_yimi046;
        public static final int activity_yimi047 = R.drawable.activity_yimi047;
        public static final int activity_yimi048 = R.drawable.activity_yimi048;
        public static final int activity_yimi049 = R.drawable.activity_yimi049;
        public static final int activity_yimi050 = R.drawable.activity_yimi050;
        public static final int activity_yimi051 = R.drawable.activity_yimi051;
        public static final int activity_yimi052 = R.drawable.activity_yimi052;
        public static final int activity_yimi053 = R.drawable.activity_yimi053;
        public static final int activity_yimi054 = R.drawable.activity_yimi054;
        public static final int activity_yimi055 = R.drawable.activity_yimi055;
        public static final int activity_yimi056 = R.drawable.activity_yimi056;
        public static final int activity_yimi057 = R.drawable.activity_yimi057;
        public static final int activity_yimi058 = R.drawable.activity_yimi058;
        public static final int activity_yimi059 = R.drawable.activity_yimi059;
        public static final int activity_yimi060 = R.drawable.activity_yimi060;
        public static final int activity_yimi061 = R.drawable.activity_yimi061;
        public static final int activity_yimi062 = R.drawable.activity_yimi062;
        public static final int activity_yimi063 = R.drawable.activity_yimi063;
        public static final int activity_yimi064 = R.drawable.activity_yimi064;
        public static final int activity_yimi065 = R.drawable.activity_yimi065;
        public static final int activity_yimi066 = R.drawable.activity_yimi066;
        public static final int activity_yimi067 = R.drawable.activity_yimi067;
        public static final int activity_yimi068 = R.drawable.activity_yimi068;
        public static final int activity_yimi069 = R.drawable.activity_yimi069;
        public static final int activity_yimi070 = R.drawable.activity_yimi070;
        public static final int activity_yimi071 = R.drawable.activity_yimi071;
        public static final int activity_yimi072 = R.drawable.activity_yimi072;
        public static final int activity_yimi073 = R.drawable.activity_yimi073;
        public static final int activity_yimi074 = R.drawable.activity_yimi074;
        public static final int activity_yimi075 = R.drawable.activity_yimi075;
        public static final int activity_yimi076 = R.drawable.activity_yimi076;
        public static final int activity_yimi077 = R.drawable.activity_yimi077;
        public static final int activity_yimi078 = R.drawable.activity_yimi078;
        public static final int activity_yimi079 = R.drawable.activity_yimi079;
    }

    /** Numbered view ids: hot word slots, micun thumbnails and the photo grid rows/images. */
    public static final class HotWordIds {
        public static final int hot_words_0 = R.id.hot_words_0;
        public static final int hot_words_1 = R.id.hot_words_1;
        public static final int hot_words_2 = R.id.hot_words_2;
        public static final int hot_words_3 = R.id.hot_words_3;
        public static final int micun_item_pic_0 = R.id.micun_item_pic_0;
        public static final int micun_item_pic_1 = R.id.micun_item_pic_1;
        public static final int micun_item_pic_2 = R.id.micun_item_pic_2;
        public static final int layout_00 = R.id.layout_00;
        public static final int layout_01 = R.id.layout_01;
        public static final int layout_02 = R.id.layout_02;
        public static final int img_00 = R.id.img_00;
        public static final int img_01 = R.id.img_01;
        public static final int img_02 = R.id.img_02;
        public static final int img_03 = R.id.img_03;
        public static final int img_04 = R.id.img_04;
        public static final int img_05 = R.id.img_05;
        public static final int img_06 = R.id.img_06;
        public static final int img_07 = R.id.img_07;
        public static final int img_08 = R.id.img_08;
    }

    public static final class styleable {
        /** Index 0: normal text style, index 1: selected text style. */
        public static final int[] select_button = R.styleable.select_button;
    }
}
