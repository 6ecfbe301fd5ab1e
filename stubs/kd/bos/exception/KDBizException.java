package kd.bos.exception;

/**
 * Stand-in for the Kingdee BOS platform: a business error that ends the operation with its message.
 */
public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
