// Stand-in for the host platform's kd.bos.logging.Log: a logger.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void error(Throwable e);

    void error(String message, Throwable e);
}
