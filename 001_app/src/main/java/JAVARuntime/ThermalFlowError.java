/*
 * Runtime exception that carries a message and a call stack as text, optionally wrapping an
 * Exception or an Error. The constructor chosen fixes which TYPE_ constant getType reports, and at
 * most one wrapped field is assigned from an argument.
 */
package JAVARuntime;

import app.text.Guid;

public class ThermalFlowError extends RuntimeException{
    /**
     * Both texts are held as Guid objects, and their getters return the Guid's toString form.
     */
    private final transient Guid message;
    private final transient Guid callStack;
    private final transient int type;
    private final transient Exception exception;
    private final transient Error error;
    /**
     * TYPE_SIMPLE leaves both wrapped fields null, TYPE_EXCEPTION assigns exception, and
     * TYPE_ERROR assigns error.
     */
    public final static int TYPE_SIMPLE = 0,TYPE_EXCEPTION = 1,TYPE_ERROR = 2;

    @MethodArgs(args = {"message","callStack"})
    public ThermalFlowError(String message,String callStack){
        this.message = new Guid(message);
        this.callStack = new Guid(callStack);
        this.exception = null;
        this.error = null;
        this.type = TYPE_SIMPLE;
    }
    @MethodArgs(args = {"message","callStack","error"})
    public ThermalFlowError(String message,String callStack,Error error){
        this.message = new Guid(message);
        this.callStack = new Guid(callStack);
        this.exception = null;
        this.error = error;
        this.type = TYPE_ERROR;
    }
    @MethodArgs(args = {"message","callStack","exception"})
    public ThermalFlowError(String message,String callStack,Exception exception){
        this.message = new Guid(message);
        this.callStack = new Guid(callStack);
        this.exception = exception;
        this.error = null;
        this.type = TYPE_EXCEPTION;
    }

    public String getCallStack() {
        return callStack.toString();
    }

    public Error getError() {
        return error;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String getMessage() {
        return message.toString();
    }

    public int getType() {
        return type;
    }
}
