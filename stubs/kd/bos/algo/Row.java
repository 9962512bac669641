// Stand-in for the host platform's kd.bos.algo.Row: a row of a DataSet, read by column index.
package kd.bos.algo;

public interface Row {

    Long getLong(int index);
}
