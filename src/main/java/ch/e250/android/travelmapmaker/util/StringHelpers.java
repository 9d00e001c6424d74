/*
 * Helpers for formatting and parsing amounts and distances and for hashing text. All amount
 * methods build their DecimalFormat the same way, with a dot as decimal point and an apostrophe
 * for grouping, so text from formatAmountForDisplay parses back through parseAmount.
 */
package ch.e250.android.travelmapmaker.util;

import android.content.Context;

import ch.robera.android.travelmapmaker.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class StringHelpers {
    /**
     * Transform a String to have the first character captalized
     * @param inStr - String to modify
     * @return String
     */
    public static String capitalize(String inStr) {
        // Uppercases only the first character, so abc becomes Abc; an empty string throws because
        // charAt(0) does not exist.
        return Character.toUpperCase(inStr.charAt(0)) + inStr.substring(1);
    }

    /**
     * Format an amount to a decimal point for display
     * @param amount - Double
     * @return String
     */
    public static String formatAmountForDisplay(Double amount) {
        return StringHelpers.getDecimalFormatterForDisplay().format(amount);
    }

    /**
     * Format an amount to a decimal point for form fields
     * @param amount - Double
     * @return String
     */
    public static String formatAmountForFormfield(Double amount) {
        // Uses the same formatter as formatAmountForDisplay, so both return identical text.
        return StringHelpers.getDecimalFormatterForDisplay().format(amount);
    }

    /**
     * Parse an amount string to a Double value
     * @param value - String to parse
     * @return Double
     */
    public static Double parseAmount(String value) {
        DecimalFormat df = StringHelpers.getDecimalFormatterForDisplay();
        Double amount = Double.NaN;

        try {
            // DecimalFormat.parse reads as much of the start of the text as it can. So 12.5abc
            // gives 12.5, and 12,5 gives 12 because the comma is no separator here; text with no
            // leading number gives ParseException and NaN.
            amount = Double.valueOf(df.parse(value).doubleValue());
        } catch (ParseException ignore) {
        }

        return amount;
    }

    /**
     * Return a DecimalFormat with format "0'000.00"
     * @return DecimalFormat instance
     */
    private static DecimalFormat getDecimalFormatterForDisplay() {
        DecimalFormatSymbols format = new DecimalFormatSymbols();
        format.setDecimalSeparator('.');
        format.setPerMill('\'');
        format.setGroupingSeparator('\'');

        return StringHelpers.getDecimalFormatter(format);
    }

    /**
     * Return a DecimalFormat instance with the attached DecimalFormatSymbols object
     * @param format - DecimalFormatSymbols to attached to DecimalFormat
     * @return DecimalFormat instance
     */
    private static DecimalFormat getDecimalFormatter(DecimalFormatSymbols format) {
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(format);
        // Exactly two decimals: 1234.5 formats as 1'234.50 when the default pattern groups by
        // three, and 0.125 rounds half-even to 0.12.
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        return df;
    }

    /**
     * Generates a MD5 hash
     * @param s - String to generate MD5 hash from
     * @return String
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending, so byte -1 gives ff
                // rather than ffffffff. The loop then pads to two digits, so the 16 digest bytes
                // always give 32 hex characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Format a distance float to a readable string representation
     *
     * @param distance - Float distance
     * @return String
     */
    public static String formatDistance(Float distance, Unit unit, Context context) {
        String value = "";

        // The input is treated as meters. Metric switches to kilometers only above 1000, so 1000
        // stays 1000.00 meters and 1500 becomes 1.50 kilometers. %.2f uses the default locale, so
        // the decimal mark may be a comma.
        if (unit.equals(Unit.METRIC)) {
            String unitName = context.getString(R.string.meters);

            if (distance > 1000) {
                distance = distance / 1000;
                unitName = context.getString(R.string.kilometers);
            }
            value = String.format("%.2f", distance) + " " + unitName;

        } else if (unit.equals(Unit.IMPERIAL)) {
            String unitName = context.getString(R.string.yards);
            Float yards = distance * 1.09361f;

            // 1760 yards is one mile, and above it the meters are converted straight to miles. For
            // example, 2000 m is 2187.22 yards and prints as 1.24 miles, while 400 m prints as
            // 437.44 yards.
            if (yards > 1760) {
                distance = distance / 1000f * 0.621371f;
                unitName = context.getString(R.string.miles);
            } else {
                distance = yards;
            }

            value = String.format("%.2f", distance) + " " + unitName;
        }

        return value;
    }

    /* Enumerations in this class */
    public enum Unit {
        METRIC(0), IMPERIAL(1);

        private final Integer value;

        Unit(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public static Unit get(Integer value) {
            // 0 maps to METRIC and every other number to IMPERIAL; null throws.
            return value.equals(0) ? METRIC : IMPERIAL;
        }

    }
}
