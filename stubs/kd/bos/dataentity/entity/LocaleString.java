// Stand-in for the host platform's kd.bos.dataentity.entity.LocaleString: a text in the user's language (one text here).
package kd.bos.dataentity.entity;

public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
