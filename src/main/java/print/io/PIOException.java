/*
 * Checked exception that PIO.start declares, with no fields of its own.
 */
package print.io;

public class PIOException extends Exception {
}
