// Stand-in for the host platform's kd.bos.servicehelper.operation.OperationServiceHelper: runs an operation on records;
// "save" writes them to the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.DataStore;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] records,
                                                 OperateOption option) {
        if (!"save".equals(operationKey)) {
            throw new UnsupportedOperationException("The stand-in runs only save, not " + operationKey);
        }
        return DataStore.save(records);
    }
}
