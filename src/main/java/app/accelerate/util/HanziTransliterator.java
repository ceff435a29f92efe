/*
 * Builds one shared HanziToPinyin when the class loads, filling in its Han-to-Latin and
 * Latin-to-ASCII transliterators. If the ICU data is missing, it logs a warning and keeps the
 * object with the remaining transliterators unset.
 */
package app.accelerate.util;

import android.icu.text.Transliterator;

import app.accelerate.SmartLog;

public abstract class HanziTransliterator {
    public static final HanziToPinyin transliterator;

    static {
        HanziToPinyin pinyin = new HanziToPinyin();
        try {
            pinyin.hanLatin = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
            pinyin.latinAscii = Transliterator.getInstance("Latin-Ascii");
        } catch (IllegalArgumentException unused) {
            SmartLog.warn("HanziToPinyin", "Han-Latin/Names transliterator data is missing, HanziToPinyin is disabled");
        }
        transliterator = pinyin;
    }
}
