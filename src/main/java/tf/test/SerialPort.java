/*
 * Wraps a native serial-port library: open returns an integer descriptor that receiveData,
 * writeData and close then take.
 */
package tf.test;

public class SerialPort {

    static {
        try {
             System.load("/system/lib/libtf_serialport.so");
        } catch(Exception | UnsatisfiedLinkError e){
            // Falls back to the default library search path when the absolute path fails.
            System.loadLibrary("tf_serialport");
}
    }

    public native static int open(String deviceName);
    public native static String receiveData(int fd);
    public native static int writeData(int fd, String data);
    public native static int close(int fd);
}
