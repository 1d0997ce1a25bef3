/*
 * Checked exception carrying a numeric error code beside its message; InnerException logs and
 * prints other exceptions only in test builds and otherwise drops them.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDConstants;

public class RenvoliaException extends Exception {
    private int _errorCode= 0;
    private String _msg;
    
    public RenvoliaException( int errorCode, String msg ) {
        super( msg );
        _errorCode = errorCode;
        _msg = msg;
    }
    
    public static void InnerException(Exception e){
        if(ADDConstants.CustomR.string.test_Build()){
            Trace.WriteError("RenvoliaException.InnerException",e.getMessage());
            e.printStackTrace();
        }
    }
    
    public int getErrorCode() {
        return _errorCode;
    }
    @Override
    public String getMessage() {
        return _msg;
    }
}
