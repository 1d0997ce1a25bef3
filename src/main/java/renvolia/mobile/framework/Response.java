package renvolia.mobile.framework;

/**
 * The outcome of a request: its error (code 0 on success) and the returned object.
 */
public class Response {
    public Object _Ret;
    ErrorObject _Error;

    public Response(ErrorObject error, Object ret) {
        _Error = error;
        _Ret = ret;
    }

    public ErrorObject getError() {
        return _Error;
    }

    public Object getRetObject() {
        return _Ret;
    }
}
