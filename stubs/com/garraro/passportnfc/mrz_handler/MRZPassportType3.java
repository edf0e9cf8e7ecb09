/*
 * Stand-in for the passport SDK's TD3 passport: the fields of the two MRZ lines, at their ICAO
 * 9303 positions, and the verdict of all five check digits.
 */
package com.garraro.passportnfc.mrz_handler;

public class MRZPassportType3 {

    private final String line1;
    private final String line2;

    MRZPassportType3(String line1, String line2) {
        this.line1 = line1;
        this.line2 = line2;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public MRZField getDocumentCode() {
        return field(line1, 0, 2);
    }

    public MRZField getIssuingCountryField() {
        return field(line1, 2, 5);
    }

    /** Given names, then the surname. */
    public String getFullName() {
        String[] names = line1.substring(5).split("<<", 2);
        String given = names.length > 1 ? names[1].replace('<', ' ').trim() : "";
        return (given + " " + names[0].replace('<', ' ').trim()).trim();
    }

    public MRZField getDocumentNumber() {
        return field(line2, 0, 9);
    }

    public MRZField getNationalityField() {
        return field(line2, 10, 13);
    }

    public MRZField getBirthDate() {
        return field(line2, 13, 19);
    }

    public MRZField getSex() {
        return field(line2, 20, 21);
    }

    public MRZField getExpiryDate() {
        return field(line2, 21, 27);
    }

    /** Document number, birth date, expiry date, personal number and the composite digit. */
    public boolean isAllCheckDigitsValid() {
        return valid(line2.substring(0, 9), 9)
                && valid(line2.substring(13, 19), 19)
                && valid(line2.substring(21, 27), 27)
                && valid(line2.substring(28, 42), 42)
                && valid(line2.substring(0, 10) + line2.substring(13, 20) + line2.substring(21, 43), 43);
    }

    private boolean valid(String data, int checkDigitIndex) {
        return MRZParser.checkDigit(data) == MRZParser.value(line2.charAt(checkDigitIndex));
    }

    private static MRZField field(String line, int from, int to) {
        return new MRZField(line.substring(from, to).replace('<', ' ').trim());
    }
}
