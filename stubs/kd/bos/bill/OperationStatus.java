// Stand-in for the host platform's kd.bos.bill.OperationStatus: how a form is opened.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
