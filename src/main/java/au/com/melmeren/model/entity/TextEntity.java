/*
 * An AbstractEntity carrying a text string, readable through getText, with equality defined by
 * that text.
 */
package au.com.melmeren.model.entity;

public final class TextEntity extends AbstractEntity {
    private String text;

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            // Any TextEntity with the same text, or both null, is equal; other types and null are
            // not.
            if (!(o instanceof TextEntity)) {
                result = false;
            } else {
                TextEntity that = (TextEntity) o;
                if (text != null ? !text.equals(that.text) : that.text != null)
                    result = false;
            }
        }
        return result;
    }
}
