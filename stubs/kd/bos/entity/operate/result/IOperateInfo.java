// Stand-in for the host platform's kd.bos.entity.operate.result.IOperateInfo: one record's error in an operation.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}
