/*
 * A NamedStatus that exposes the inherited code field as its text, so getText and setText read and
 * write code directly.
 */
package au.com.melmeren.model.text;

import au.com.melmeren.config.data.preference.NamedStatus;

public class TextRecord extends NamedStatus {

    public String getText() {
        return code;
    }

    public void setText(String text) {
        this.code = text;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        // Equality and hash both use code only; a null code hashes to 0 and equals only another
        // null code.
        if (this == o) {
            result = true;
        } else if (!(o instanceof TextRecord)) {
            result = false;
        } else {
            TextRecord that = (TextRecord) o;
            if (code != null ? !code.equals(that.code) : that.code != null) result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }
}
