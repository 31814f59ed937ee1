/*
 * Holds string helpers: fixCapitals normalises identifier casing and uses isUpperOnly to leave
 * all-caps input alone, and isBlank tests for empty text.
 */
package au.com.melmeren.util;

@SuppressWarnings("unused")
public final class Strings {

    public static String fixCapitals(final String str) {
        final char[] chars = str.toCharArray();

        final String ret;

        // Input with no lowercase letters, including an empty string, is returned as is, so "ABC"
        // stays "ABC".
        if (!isUpperOnly(chars)) {
            final char[] outputChars = new char[chars.length];

            for (int i = 0; i < chars.length; i++) {
                final boolean isFirst = i == 0;
                final boolean isLast = i == (chars.length - 1);

                final boolean setToUpper;

                final boolean currentIsUpper = Character.isUpperCase(chars[i]);
                // Neighbours are read from the input, not the output, so earlier lowering does not
                // sway later decisions; at either end the missing neighbour is treated like the
                // current char.
                final boolean previousIsUpper = isFirst ? currentIsUpper : Character.isUpperCase(chars[i - 1]);
                final boolean nextIsUpper = isLast ? currentIsUpper : Character.isUpperCase(chars[i + 1]);

                // The first char is always lowered; an inner uppercase char stays upper only where
                // it starts or ends an uppercase run. For example, "HTTPServer" becomes
                // "httpServer": H is first, T, T and P sit inside the run, and S stays upper
                // because e follows it.
                if (isFirst) {
                    setToUpper = false;
                } else if (currentIsUpper) {
                    setToUpper = !nextIsUpper || !previousIsUpper;
                } else {
                    setToUpper = false;
                }

                if (currentIsUpper == setToUpper) {
                    outputChars[i] = chars[i];
                } else {
                    if (setToUpper) {
                        outputChars[i] = Character.toUpperCase(chars[i]);
                    } else {
                        outputChars[i] = Character.toLowerCase(chars[i]);
                    }
                }
            }

            ret = new String(outputChars);
        } else {
            ret = str;
        }

        return ret;
    }

    public static boolean isUpperOnly(char[] chars) {

        boolean result = true;

        for (char aChar : chars) {
            if (Character.isLowerCase(aChar)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isBlank(final String s) {
        // trim strips leading and trailing chars up to space, so tabs and newlines alone count as
        // blank.
        return (s == null) || (s.length() == 0) || s.trim().length() == 0;
    }

}
