/*
 * Checked exception raised when a scan step cannot continue, e.g. without a session.
 */
package obvatia.bl.scan;

public class ScanException extends Exception {
    public ScanException(String message) {
        super(message);
    }
}
