/*
 * Holds the relative path for confirming a push verification, which callers join to a host.
 */
package unnamed;

public class PushPaths {
    public static String pushConfirmPath = "/api/developer/otp/mobile/verify/push/confirm";
}
