// Stand-in for the host platform's kd.bos.dataentity.resource.ResManager: the text of a resource key in the user's language;
// here the source text itself.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
