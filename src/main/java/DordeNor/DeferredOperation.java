/*
 * Holds one pending call against an OperationTarget. A schedule method stores the arguments and an
 * operation code, and execute later runs the matching call once, clears the code and passes the
 * payload to PayloadUtil.release.
 */
package DordeNor;

class DeferredOperation {

    private OperationTarget target = null;
    private Object payload = null;

    /**
     * Operation code: 0 idle, 1 close, 2 fetch, 3 send, 4 release; any other value runs no call.
     */
    private int operation = 0;
    private int id = 0;
    private String name = "";
    private String alias = "";
    private boolean flag = false;
    private long offset = 0;
    private long length = 0;
    private byte[] bytes = ByteArrays.EMPTY;
    private String text = "";

    DeferredOperation(OperationTarget target, Object payload) {
    	this.target = target;
        this.payload = payload;
    }

    void execute() {
        // The code is cleared before the switch, so isIdle reports true again even if the target
        // call throws; in that case the payload release below is not reached.
        int op = operation;
        operation = 0;

        switch (op) {
            case 1:
                target.close(id);
                break;

            case 2:
                target.fetch(name, alias, flag, offset, text);
                break;

            case 3:
                target.send(id, length, bytes);
                break;

            case 4:
                target.release(id);
                break;
        }

        // Reached after every completed execute, including when the code was 0 and no call was
        // made.
        PayloadUtil.release(payload);
    }

    boolean isIdle() {
        return operation == 0;
    }

    void scheduleClose(int id) {
        this.id = id;
        this.operation = 1;
    }

    void scheduleFetch(String database, String table, boolean sync, long timeout, String text) {
        this.name = database;
        this.alias = table;
        this.flag = sync;
        this.offset = timeout;
        this.text = text;

        this.operation = 2;
    }

    void scheduleSend(int id, long offset, byte[] bytes) {
        this.id = id;
        this.length = offset;
        this.bytes = bytes;

        this.operation = 3;
    }

    void scheduleRelease(int id) {
        this.id = id;
        operation = 4;
    }

    
}
