// Stand-in for Mob SMSSDK (cn.smssdk), not served by Maven: the failure of an SMS step that was switched off.
package cn.smssdk;

public class UserInterruptException extends Exception {
    private static final long serialVersionUID = 1L;

    public UserInterruptException() {
        super("SMS verification is switched off");
    }
}
