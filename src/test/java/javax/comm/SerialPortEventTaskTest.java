/*
 * Checks that waitDone(false) returns within the five-second timeout for a SerialPortEventTask
 * that has been started, aborted and joined, so it has already ended.
 */
package javax.comm;

import Serialio.SerialPortLocal;

import org.junit.Test;

public class SerialPortEventTaskTest {

    @Test(timeout = 5000)
    public void waitDoneReturnsOnceTheTaskHasEnded() throws Exception {
        SerialPortEventTask task = new SerialPortEventTask(null, new SerialPortLocal());
        task.start();
        task.abort();
        task.join();
        task.waitDone(false);
    }
}
