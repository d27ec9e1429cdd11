package print.io.beans;

/**
 * What the host app is told about a completed order.
 */
public class CallbackInfo {
}
