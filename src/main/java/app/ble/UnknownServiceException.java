package app.ble;

/**
 * Thrown when a system service is asked for by a type that has no known service name.
 */
public class UnknownServiceException extends RuntimeException {
    public UnknownServiceException(String serviceType) {
        super(serviceType);
    }
}
