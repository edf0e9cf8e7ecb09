/*
 * Stand-in for the passport SDK's MRZ parser: a real parser of the TD3 machine-readable zone of
 * ICAO 9303 (two lines of 44 characters of A-Z, 0-9 and the filler '<').
 */
package com.garraro.passportnfc.mrz_handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MRZParser {

    public static final class MRZParseResult {
        public MRZPassportType3 passport;
        public String error;
    }

    private MRZParser() {
    }

    public static MRZParseResult parse(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\\R")) {
            line = line.replace(" ", "").toUpperCase(Locale.ROOT);
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        MRZParseResult result = new MRZParseResult();
        if (lines.size() == 2 && lines.get(0).startsWith("P")
                && lines.get(0).matches("[A-Z0-9<]{44}") && lines.get(1).matches("[A-Z0-9<]{44}")) {
            result.passport = new MRZPassportType3(lines.get(0), lines.get(1));
        } else {
            result.error = "No passport MRZ found: expected two lines of 44 characters";
        }
        return result;
    }

    /** The 7-3-1 weighted check digit: digits count as themselves, A-Z as 10-35, the filler as 0. */
    static int checkDigit(String data) {
        int[] weights = {7, 3, 1};
        int sum = 0;
        for (int i = 0; i < data.length(); i++) {
            sum += value(data.charAt(i)) * weights[i % 3];
        }
        return sum % 10;
    }

    static int value(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        return c >= 'A' && c <= 'Z' ? c - 'A' + 10 : 0;
    }
}
