/*
 * Form error data whose isEmpty ignores detail and checks only name and message.
 */
package app.auth.model;

public class FormErrors {

    public String name;
    public String message;

    public String detail;

    public boolean isEmpty() {
        return name == null && message == null;
    }
}
