// Stand-in for the host platform's kd.bos.form.MessageBoxResult: the button the user pressed; OK comes back as Yes.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, Cancel
}
