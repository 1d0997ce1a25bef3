package renvolia.mobile.framework;

/**
 * Client-side error codes; 0 is success, and the server's own codes (Constants.ErrorCodes) are
 * -1 (general), -101, -104 and below -1000.
 */
public class Error {
    public static final int ERROR_GENERAL = Constants.ErrorCodes.GENERAL_ERROR;
    public static final int ERROR_HTTPERROR = -2;
    public static final int ERROR_NOIMAGEBYTECODES = -3;
    public static final int ERROR_INVALIDMASTER = -4;
}
