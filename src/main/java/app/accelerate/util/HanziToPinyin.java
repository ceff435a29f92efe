package app.accelerate.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a name into tokens: each Han character becomes its Latin spelling, each run of other
 * characters one token spelled in ASCII. Without transliterator data a token keeps its source.
 */
public final class HanziToPinyin {
    public Transliterator hanLatin;
    public Transliterator latinAscii;

    public static final class Token {
        public final String source;
        public final String target;

        Token(String source, String target) {
            this.source = source;
            this.target = target;
        }
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            i += ch.length();
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                addRun(tokens, run);
                tokens.add(new Token(ch, hanLatin == null ? ch : hanLatin.transliterate(ch)));
            } else {
                run.append(ch);
            }
        }
        addRun(tokens, run);
        return tokens;
    }

    private void addRun(ArrayList<Token> tokens, StringBuilder run) {
        if (run.length() > 0) {
            String s = run.toString();
            tokens.add(new Token(s, latinAscii == null ? s : latinAscii.transliterate(s)));
            run.setLength(0);
        }
    }
}
