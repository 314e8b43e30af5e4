/* Stand-in for the form platform, not the platform: fired after an operation ran. */
package kd.bos.form.events;

import java.util.EventObject;

public class AfterDoOperationEventArgs extends EventObject {
    private final String operateKey;
    private final boolean success;

    public AfterDoOperationEventArgs(Object source, String operateKey, boolean success) {
        super(source);
        this.operateKey = operateKey;
        this.success = success;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public Result getOperationResult() {
        return new Result();
    }

    /** The operation's result. */
    public class Result {
        public boolean isSuccess() {
            return success;
        }
    }
}
