/*
 * Static logging facade: Init captures the device util from the app's device factory, and each
 * Write call forwards tag and message to it, silently dropping output while no util is set.
 */
package renvolia.mobile.framework;

/**
 * Logging through the device util; nothing is written before Init.
 */
public class Trace {
    private static IDevUtil _util = null;

    public static void Init() {
        _util = Application.getTheApp().GetDeviceFactory().GetUtil();
    }

    public static void WriteInfo(String tag, String message) {
        if (_util != null)
            _util.WriteInfo(tag, message);
    }

    public static void WriteError(String tag, String message) {
        if (_util != null)
            _util.WriteError(tag, message);
    }
}
