/*
 * Pairs an error code with its message; LoginHandler and ImageMgr treat code 0 as success.
 */
package renvolia.mobile.framework;

/**
 * An error code (0 = success) and its message.
 */
public class ErrorObject {
    public int _ErrorCode;
    String _ErrorMsg;

    public ErrorObject(int errorCode, String errorMsg) {
        _ErrorCode = errorCode;
        _ErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return _ErrorCode;
    }

    public String getErrorMsg() {
        return _ErrorMsg;
    }
}
