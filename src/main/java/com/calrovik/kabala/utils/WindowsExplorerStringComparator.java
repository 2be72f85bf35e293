/*
 * Orders strings the way a file browser lists names: runs of digits compare by numeric value, a
 * digit sorts before any non-digit, and other characters compare one by one with a Collator for
 * the default locale. compare stores both strings and their cursors in fields that compareNumbers
 * and compareOther read and advance, so one instance must not be used by two threads at once. When
 * every compared part is equal, the shorter string comes first.
 */
package com.calrovik.kabala.utils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 仿Windows资源管理器的字符串排序（数字部分按数值比较）
 */
class WindowsExplorerStringComparator implements Comparator<String> {
        private String str1;
        private String str2;
        private int len1;
        private int len2;
        private int pos1;
        private int pos2;
        private Comparator LocaleCmp;

        public WindowsExplorerStringComparator() {
            this.LocaleCmp = Collator.getInstance(Locale.getDefault());
        }

        @Override
        public int compare(final String str1, final String str2) {
            this.str1 = str1;
            this.str2 = str2;
            this.len1 = this.str1.length();
            this.len2 = this.str2.length();
            int res = 0;
            this.pos1 = 0;
            this.pos2 = 0;
            while (res == 0 && this.pos1 < this.len1 && this.pos2 < this.len2) {
                final char chr1 = this.str1.charAt(this.pos1);
                final char chr2 = this.str2.charAt(this.pos2);
                if (this.isDigit(chr1)) {
                    if (this.isDigit(chr2)) {
                        res = this.compareNumbers();
                    }
                    else {
                        res = -1;
                    }
                }
                else if (this.isDigit(chr2)) {
                    res = 1;
                }
                else {
                    res = this.compareOther();
                }
                ++this.pos1;
                ++this.pos2;
            }
            return (res == 0) ? (this.len1 - this.len2) : res;
        }

        private boolean isDigit(final char chr) {
            return Character.isDigit(chr);
        }

        // 比较两段连续数字：先忽略前导零按位数比较，再逐位比较，相同时按总位数决定
        private int compareNumbers() {
            int end1;
            int start1;
            int numberOfDigits1;
            // end1 stops just after the digit run. numberOfDigits1 is the run length minus one,
            // which works because only its difference with numberOfDigits2 is used.
            for (start1 = (end1 = this.pos1 + 1); end1 < this.len1 && Character.isDigit(this.str1.charAt(end1)); ++end1) {}
            numberOfDigits1 = end1 - start1;
            while (this.pos1 < end1 && this.str1.charAt(this.pos1) == '0') {
                ++this.pos1;
            }
            int end2;
            int start2;
            int numberOfDigits2;
            for (start2 = (end2 = this.pos2 + 1); end2 < this.len2 && Character.isDigit(this.str2.charAt(end2)); ++end2) {}
            numberOfDigits2 = end2 - start2;
            while (this.pos2 < end2 && this.str2.charAt(this.pos2) == '0') {
                ++this.pos2;
            }
            // Significant digits decide first: "a10" vs "a9" gives 2 - 1 = 1.
            final int diff = end1 - this.pos1 - (end2 - this.pos2);
            if (diff != 0) {
                return diff;
            }
            while (this.pos1 < end1 && this.pos2 < end2) {
                if (this.str1.charAt(this.pos1++) != this.str2.charAt(this.pos2++)) {
                    return this.str1.charAt(this.pos1 - 1) - this.str2.charAt(this.pos2 - 1);
                }
            }
            // Both cursors stop one before the end of their run because compare advances them
            // after this returns. Equal values with more leading zeros sort first, so "a01" vs
            // "a1" gives 0 - 1 = -1, and a nonzero result ends the scan.
            --this.pos1;
            --this.pos2;
            return numberOfDigits2 - numberOfDigits1;
        }

        private int compareOther() {
            final char chr1 = this.str1.charAt(this.pos1);
            final char chr2 = this.str2.charAt(this.pos2);
            if (chr1 == chr2) {
                return 0;
            }
            // Identical chars skip the collator. A 0 from the collator lets the scan go on to the
            // next pair.
            return this.LocaleCmp.compare(String.valueOf(chr1), String.valueOf(chr2));
        }
    }
