// Stand-in for the host platform's kd.bos.entity.datamodel.events.BeforeImportDataEventArgs: an import is about to run.
package kd.bos.entity.datamodel.events;

public class BeforeImportDataEventArgs {

    private boolean cancel;
    private String cancelMessage;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
