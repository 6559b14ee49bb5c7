/*
 * Finds contact details in text and masks them by replacing the last four collected letters or
 * digits of each with '*'. filter wraps a copy of the characters in a TextCursor and passes it to
 * scan. scan walks the text and, at each character, tries the static rules in list order. The
 * first rule whose accepts takes the character runs match, which reads and moves the shared cursor
 * position, masks characters in place and records the matched span with addSkip. Later cursor
 * steps jump over recorded spans and flip the shared static toggler, which rules compare before
 * and after each step so a match cannot cross an earlier one.
 */
package com.iss.yimi.activity.service.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Masks contact details (WeChat ids, QQ numbers, phone numbers) in text with '*'.
 */
public class ContactFilter {
    /**
     * Number of trailing collected positions maskAll turns into '*'; fewer are masked only when a
     * match collected fewer than this.
     */
    private static int maskCount = 4;

    /**
     * Characters most rules skip between the digits or letters of a contact, so '138 1234-5678' is
     * read as one run.
     */
    private static Set<Character> separators = new HashSet<Character>();
    static {
        separators.add(' ');
        separators.add('-');
    }

    /**
     * Built after the static block above has filled separators, since static initializers run in
     * textual order; placed earlier it would be an empty array.
     */
    private static char[] separatorChars = toCharArray(separators);

    /**
     * Copies the boxed characters into a primitive array in the collection's iteration order; an
     * empty collection gives an empty array.
     */
    static char[] toCharArray(Collection<Character> set) {
        char[] result = new char[set.size()];
        Character[] array = set.toArray(new Character[set.size()]);
        int start = 0;
        for (Character c : array) {
            result[start++] = c.charValue();
        }
        return result;
    }

    /**
     * Most characters a prefixed rule may pass over that are neither counted nor skipped, e.g. ':'
     * in 'QQ: 123456'; a third such character ends the match.
     */
    private static int maxGap = 2;
    /**
     * Returned by the cursor step methods when the text has no further position; once cursor.pos
     * holds it, scan returns the text as it stands.
     */
    private static int noPosition = -1;
    /**
     * Order matters: scan stops at the first rule that matches, so the prefixed rules and the '1'
     * and '0' number rules run before the last rule, which takes any run of nine or more digits.
     */
    private static List<ContactRule> rules = new ArrayList<ContactRule>();

    static {
        // Matches '微', 'v' or 'V' followed by at least six letters or digits and masks the last
        // four of them.
        rules.add(new ContactRule() {
            private char[] prefixChars;
            private char[] blockChars;

            private Set<Character> prefixSet = new HashSet<Character>();
            private Set<Character> blockSet = new HashSet<Character>();

            @Override
            public boolean accepts(char c) {
                for (char accep : prefixChars) {
                    if (c == accep)
                        return true;
                }
                return false;
            }

            @Override
            public ContactRule prepare() {
                prefixSet.add('微');
                prefixSet.add('v');
                prefixSet.add('V');

                blockSet.addAll(blockSet);
                blockSet.add('信');
                blockSet.add('号');
                blockSet.addAll(separators);

                blockChars = toCharArray(blockSet);
                prefixChars = toCharArray(prefixSet);
                return this;
            }

            @Override
            public boolean match(TextCursor cursor) {
                // head is -1 until the prefix is seen, 0 for the step right after it, and
                // afterwards the last position read; it chooses which characters the next step
                // skips.
                int head = -1;
                int num_len = 0;
                int gap = 0;
                int px_start_pos = -1;
                List<Integer> cacheIndex = new ArrayList<Integer>();

                char[] chars = cursor.chars;

                int i = cursor.pos;

                while (i < cursor.length) {

                    char c = chars[i];

                    if (head == -1 && (c == '微' || c == 'v' || c == 'V')) {
                        head++;
                        px_start_pos = i;
                    } else if (head == -1) {
                        return false;
                    } else {
                        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                            num_len++;
                            cacheIndex.add(i);
                            // From the sixth counted character on, the match ends as soon as the
                            // next non-separator character is not a letter or digit or the text
                            // ends; e.g. 'v abc123。' stops at '。' and masks 'c123'.
                            if (num_len > 5) {
                                int nextPos = cursor.nextPosSkipChars(i, toggler, separatorChars);
                                char next = ' ';
                                if (nextPos != noPosition) {
                                    next = chars[nextPos];
                                }
                                if (nextPos == noPosition
                                        || (!(next >= 'A' && next <= 'Z') && !(next >= 'a' && next <= 'z') && !(next >= '0' && next <= '9'))) {
                                    // Records a span of i - px_start_pos positions starting at the
                                    // prefix; later steps that land in it jump past it and flip
                                    // the toggle.
                                    cursor.addSkip(px_start_pos, i - px_start_pos);
                                    maskAll(cacheIndex, chars);
                                    return true;
                                }
                            }
                        } else {
                            // Any other character left after skipping counts toward maxGap instead
                            // of ending the match at once.
                            gap++;
                            if (gap > maxGap) {
                                return false;
                            }
                        }
                    }

                    // If the toggle state changes across the step, the step jumped over a span
                    // another match recorded, so this match gives up rather than join text across
                    // it.
                    int tag = toggler.state();
                    if (head == -1) {
                        i = cursor.nextPos(i, toggler);
                    } else if (head == 0) {
                        i = cursor.nextPosSkipChars(i, toggler, blockChars);
                    } else {
                        i = cursor.nextPosSkipChars(i, toggler, separatorChars);
                    }

                    // pos moves on every step, so a false return leaves it past the prefix and
                    // scan restarts all rules from there.
                    cursor.pos = i;

                    if (head != -1)
                        head = i;

                    if (toggler.state() != tag)
                        return false;
                    // The text ran out before the match completed; pos is noPosition, so scan
                    // stops.
                    if (i == noPosition) {
                        return true;
                    }
                }
                return false;
            }
        }.prepare());

        // Same walk as the rule above, but for 'q' or 'Q' and counting only digits; letters now
        // add to the gap.
        rules.add(new ContactRule() {
            private char[] prefixChars;
            private char[] blockChars;

            private Set<Character> prefixSet = new HashSet<Character>();
            private Set<Character> blockSet = new HashSet<Character>();

            @Override
            public boolean accepts(char c) {
                for (char accep : prefixChars) {
                    if (c == accep)
                        return true;
                }
                return false;
            }

            @Override
            public ContactRule prepare() {
                prefixSet.add('Q');
                prefixSet.add('q');

                // The prefix letters are skipped right after the prefix as well, so 'QQ' or 'qq号'
                // reads as one prefix.
                blockSet.addAll(prefixSet);
                blockSet.add('号');
                blockSet.addAll(separators);

                prefixChars = toCharArray(prefixSet);
                blockChars = toCharArray(blockSet);

                return this;
            }

            @Override
            public boolean match(TextCursor cursor) {
                int head = -1;
                int num_len = 0;
                int gap = 0;
                int px_start_pos = -1;
                List<Integer> cacheIndex = new ArrayList<Integer>();

                char[] chars = cursor.chars;

                int i = cursor.pos;

                while (i < cursor.length) {

                    char c = chars[i];

                    if (head == -1 && (c == 'q' || c == 'Q')) {
                        head++;
                        px_start_pos = i;
                    } else if (head != -1) {
                        if (c >= '0' && c <= '9') {
                            num_len++;
                            cacheIndex.add(i);
                            if (num_len > 5) {
                                int nextPos = cursor.nextPosSkipChars(i, toggler, separatorChars);
                                char next = ' ';
                                if (nextPos != noPosition) {
                                    next = chars[nextPos];
                                }
                                // Needs at least six digits, e.g. 'QQ号: 12345678' ends at the text
                                // end and masks '5678'.
                                if (nextPos == noPosition || (!(next >= '0' && next <= '9'))) {
                                    cursor.addSkip(px_start_pos, i - px_start_pos);
                                    maskAll(cacheIndex, chars);
                                    return true;
                                }
                            }
                        } else {
                            gap++;
                            if (gap > maxGap) {
                                return false;
                            }
                        }
                    }

                    int tag = toggler.state();
                    if (head == -1) {
                        i = cursor.nextPos(i, toggler);
                    } else if (head == 0) {
                        i = cursor.nextPosSkipChars(i, toggler, blockChars);
                    } else {
                        i = cursor.nextPosSkipChars(i, toggler, separatorChars);
                    }

                    cursor.pos = i;

                    if (head != -1)
                        head = i;

                    if (toggler.state() != tag)
                        return false;
                    if (i == noPosition) {
                        return true;
                    }
                }
                return false;
            }
        }.prepare());

        // Matches a '1' followed by ten digits whose first is 3, 4, 5, 7 or 8, with spaces or '-'
        // allowed between them, and masks the last four.
        rules.add(new ContactRule() {
            @Override
            public boolean accepts(char c) {
                return c == '1';
            }

            @Override
            public ContactRule prepare() {
                return this;
            }

            @Override
            public boolean match(TextCursor cursor) {
                char[] chars = cursor.chars;

                // Moves pos past the '1'; a '1' as the last character returns true with pos at the
                // text length, which ends the scan.
                int head = ++cursor.pos;
                if (head == cursor.length) {
                    return true;
                }
                int headPos = head - 1;
                int num_len = 0;
                List<Integer> cacheIndex = new ArrayList<Integer>();

                while (head < cursor.length) {
                    char c = chars[head];

                    switch (c) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        num_len++;
                        cacheIndex.add(head);
                        if (num_len == 1) {
                            if (c == '3' || c == '4' || c == '5' || c == '7' || c == '8') {
                            } else {
                                // Every failure puts pos back on the '1', so scan goes on to the
                                // later rules on the same character.
                                cursor.pos = headPos;
                                return false;
                            }
                        }
                        // Eleven characters in all: e.g. '13812345678' records positions 0..10 and
                        // becomes '1381234****'.
                        if (num_len == 10) {
                            cursor.addSkip(headPos, num_len + 1);
                            maskAll(cacheIndex, chars);
                            return true;
                        }
                        int tag = toggler.state();
                        head = cursor.nextPosSkipChars(head, toggler, separatorChars);
                        cursor.pos = head;
                        if (toggler.state() != tag) {
                            cursor.pos = headPos;
                            return false;
                        }
                        // Running out of text before ten digits is a failure here, with pos
                        // restored.
                        if (head == noPosition) {
                            cursor.pos = headPos;
                            return false;
                        }
                        break;
                    default:
                        cursor.pos = headPos;
                        return false;
                    }
                }
                return false;
            }
        }.prepare());

        // Matches a '0' followed by nine to eleven digits, the first not '0', with spaces or '-'
        // allowed between them.
        rules.add(new ContactRule() {
            @Override
            public boolean accepts(char c) {
                return c == '0';
            }

            @Override
            public ContactRule prepare() {
                return this;
            }

            @Override
            public boolean match(TextCursor cursor) {
                char[] chars = cursor.chars;

                int head = ++cursor.pos;
                if (head == cursor.length) {
                    return true;
                }
                int headPos = head - 1;
                int num_len = 0;
                List<Integer> cacheIndex = new ArrayList<Integer>();

                while (head < cursor.length) {
                    char c = chars[head];

                    switch (c) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        num_len++;
                        cacheIndex.add(head);

                        if (num_len == 1) {
                            if (c == '0') {
                                cursor.pos = headPos;
                                return false;
                            }
                        }
                        if (num_len == 11) {
                            cursor.addSkip(headPos, num_len + 1);
                            maskAll(cacheIndex, chars);
                            return true;
                        }

                        // At the last character of the text, nine or ten digits already count as a
                        // match.
                        if (head == cursor.length - 1 && (num_len == 9 || num_len == 10)) {
                            cursor.addSkip(headPos, num_len + 1);
                            maskAll(cacheIndex, chars);
                            return true;
                        }

                        int tag = toggler.state();
                        head = cursor.nextPosSkipChars(head, toggler, separatorChars);
                        cursor.pos = head;
                        if (toggler.state() != tag) {
                            cursor.pos = headPos;
                            return false;
                        }
                        if (head == noPosition) {
                            cursor.pos = headPos;
                            return false;
                        }
                        break;
                    // Any other character ends the number; nine to eleven digits so far make a
                    // match, e.g. '021 12345678，' has ten and becomes '021 1234****，'.
                    default:
                        int _len = num_len;

                        boolean valid = (_len == 9 || _len == 10 || _len == 11);
                        if (!valid) {
                            cursor.pos = headPos;
                            return false;
                        } else {
                            cursor.addSkip(headPos, num_len + 1);
                            maskAll(cacheIndex, chars);
                            return true;
                        }
                    }
                }
                return false;
            }
        }.prepare());

        // Fallback for any digit: nine or more digits in a row, with no separators allowed, mask
        // the last four counted.
        rules.add(new ContactRule() {
            @Override
            public boolean accepts(char c) {
                return c >= '0' && c <= '9';
            }

            @Override
            public ContactRule prepare() {
                return this;
            }

            @Override
            public boolean match(TextCursor cursor) {
                char[] chars = cursor.chars;

                int head = ++cursor.pos;
                if (head == cursor.length) {
                    return true;
                }
                int headPos = head - 1;
                int num_len = 0;

                List<Integer> cacheIndex = new ArrayList<Integer>();

                while (head < cursor.length) {
                    char c = chars[head];

                    switch (c) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        num_len++;
                        cacheIndex.add(head);

                        // After eight digits past the first, one more digit is taken if present
                        // and the match ends there even if digits follow; e.g. main's '1324567891'
                        // fails the '1' rule at the text end and becomes '132456****' here.
                        if (num_len == 8) {
                            int next = cursor.nextPos(head, toggler);
                            char c1 = ' ';
                            if (next != noPosition) {
                                c1 = chars[next];
                            }
                            if (c1 >= '0' && c1 <= '9') {
                                num_len++;
                                cacheIndex.add(next);
                            }
                            cursor.addSkip(headPos, num_len + 1);
                            maskAll(cacheIndex, chars);
                            return true;
                        }
                        int tag = toggler.state();

                        head = cursor.nextPos(head, toggler);

                        cursor.pos = head;
                        // Failures here leave pos where the step went, so scan retries every rule
                        // from that character.
                        if (toggler.state() != tag) {
                            return false;
                        }
                        // Text ended before nine digits; pos is noPosition, so scan stops.
                        if (head == noPosition) {
                            return true;
                        }
                        break;
                    default:
                        return false;
                    }
                }
                return false;
            }
        }.prepare());
    }

    /**
     * Masks the last length indices in array; with fewer entries all are masked, and each index
     * must lie within chars.
     */
    public static void maskTail(Integer[] array, int length, char[] chars) {
        for (int i = Math.max(0, array.length - length); i < array.length; i++) {
            chars[array[i]] = '*';
        }
    }

    public static void maskTail(List<Integer> array, int length, char[] chars) {
        Integer[] ia = array.toArray(new Integer[array.size()]);
        maskTail(ia, length, chars);
    }

    /**
     * Masks only the last maskCount collected positions, leaving earlier characters of the contact
     * readable.
     */
    public static void maskAll(List<Integer> array, char[] chars) {
        Integer[] ia = array.toArray(new Integer[array.size()]);
        maskTail(ia, maskCount, chars);
    }

    /**
     * Texts shorter than this are returned unchanged by filter without scanning.
     */
    public static int minLength = 7;

    /**
     * Times one filter call on a sample number and prints the result and the elapsed milliseconds.
     */
    public static void main(String[] args) {
        long b = System.currentTimeMillis();
        for (int i = 0; i < 1; i++) {
            String o = filter("1324567891");
            System.out.println(o);
        }
        System.out.println(System.currentTimeMillis() - b);
    }

    /**
     * Returns the same list scan reads, so changes to it change filtering for every caller.
     */
    public static List<ContactRule> getRules() {
        return rules;
    }

    /**
     * Null and short texts come back as given; otherwise the scan works on a copy of the
     * characters and a new string is returned.
     */
    public static String filter(String str) {
        if (str == null)
            return str;
        if (str.length() < minLength) {
            return str;
        }
        char[] chars = str.toCharArray();
        return scan(new TextCursor(chars));
    }

    /**
     * Each pass handles the character under pos; after a successful match or when no rule takes
     * it, pos moves on past separators and recorded spans.
     */
    private static String scan(TextCursor cursor) {
        char[] chars = cursor.chars;
        int count = chars.length;
        while (cursor.pos < count) {
            char c = chars[cursor.pos];
            int i = 0;
            for (int len = rules.size(); i < len; i++) {
                ContactRule r = rules.get(i);
                if (r.accepts(c)) {
                    int before = cursor.pos;
                    boolean result = r.match(cursor);
                    // A rule left pos at noPosition, so no text is left to scan.
                    if (cursor.pos == noPosition) {
                        return new String(chars);
                    } else if (!result) {
                        // A failed rule may have moved pos; if so, all rules are tried again from
                        // the first against the character now under it, else the later rules are.
                        if (cursor.pos != before) {
                            // Set to -1 so the loop's i++ starts again at the first rule.
                            i = -1;
                        }
                        c = chars[cursor.pos];
                        continue;
                    }
                    break;
                }
            }
            // Also runs after a rule's success, moving off the position the rule left pos on.
            cursor.pos = cursor.nextPosSkipChars(cursor.pos, toggler, separatorChars);
            if (cursor.pos == noPosition) {
                return new String(chars);
            }
        }
        return new String(chars);
    }

    /**
     * State shared by scan and the rules: the text, its length, the current position that rules
     * move, and the spans already matched.
     */
    static class TextCursor {
        char[] chars;
        int length;
        int pos;
        List<SkipRange> skips;

        public TextCursor(char[] chars) {
            super();
            this.chars = chars;
            this.length = chars.length;
            this.pos = 0;
            skips = new ArrayList<SkipRange>();
        }

        /**
         * Spans are only added, never removed, so every later step checks all of them.
         */
        public void addSkip(int start, int length) {
            skips.add(new SkipRange(start, length));
        }

        // Next position after pos, jumping over already-matched ranges
        public int nextPos(int pos, Toggle t) {
            int res = 0;
            if (skips == null || skips.size() == 0) {
                res = pos + 1;
                if (res >= length) {
                    res = noPosition;
                }
            } else {
                // Each span proposes a next position and the largest wins; a span the step does
                // not reach proposes pos + 1.
                res = skips.get(0).advance(pos, t, this);
                for (int i = 1; i < skips.size(); i++) {
                    SkipRange skip = skips.get(i);
                    res = Math.max(skip.advance(pos, t, this), res);
                }
            }
            return res;
        }

        /**
         * Like nextPosSkipChars, but tests membership in a set.
         */
        public int nextPosSkipSet(int pos, Toggle t, Set<Character> blackSet) {
            int next = nextPos(pos, t);
            while (next != noPosition) {
                if (blackSet.contains(chars[next])) {
                    next = nextPos(next, t);
                } else {
                    return next;
                }

            }
            return next;
        }

        /**
         * Steps forward, then keeps stepping while the character there is in blackChars, returning
         * the first other position or noPosition.
         */
        public int nextPosSkipChars(int pos, Toggle t, char[] blackChars) {
            if (pos == noPosition)
                ;
            int next = nextPos(pos, t);

            int len = blackChars.length;
            next_while: while (next != noPosition) {
                for (int i = 0; i < len; i++) {
                    char c = blackChars[i];
                    if (c == chars[next]) {
                        next = nextPos(next, t);
                        continue next_while;
                    }
                }
                break next_while;
            }
            return next;
        }
    }

    /**
     * A span of matched positions, from start for length positions.
     */
    static class SkipRange {
        int start;
        int length;

        public SkipRange(int start, int length) {
            super();
            this.start = start;
            this.length = length;
        }

        // Flips the toggle whenever the step lands inside this range
        public int advance(int currentPos, Toggle t, TextCursor cursor) {
            // E.g. with start 3 and length 4, a step from 2 lands on 3, flips the toggle and
            // returns 7, or noPosition if the text has only 7 characters; a step from 0 returns 1.
            int next = currentPos + 1;
            if (next >= start) {
                if (next >= start + length) {
                    if (next >= cursor.length) {
                        next = noPosition;
                    }
                } else {
                    t.toggle();
                    next = start + length;
                    if (next >= cursor.length) {
                        next = noPosition;
                    }
                }
            }
            return next;
        }
    }

    /**
     * prepare runs once as each rule is built; scan calls match only after accepts returns true
     * for the character under pos, and match may move pos whether it succeeds or not.
     */
    interface ContactRule {

        public ContactRule prepare();

        public boolean accepts(char c);

        public boolean match(TextCursor cursor);
    }

    /**
     * Rules read state before and after a cursor step to see whether toggle was called in between.
     */
    interface Toggle {

        public void toggle();

        public int state();
    };

    /**
     * A single static instance shared by all cursors and rules; only changes of its value matter,
     * never the value itself.
     */
    static Toggle toggler = new Toggle() {

        private int state = 1;

        @Override
        public void toggle() {
            // XOR with all bits set switches the value between 1 and -2.
            state ^= 0xffffffff;
        }

        @Override
        public int state() {
            return state;
        }
    };

}
