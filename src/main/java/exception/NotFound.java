/*
 * Checked exception whose message callers print as the reply body.
 */
package exception;

public class NotFound extends Exception{
    public NotFound(String s) {
        super(s);
    }
}
