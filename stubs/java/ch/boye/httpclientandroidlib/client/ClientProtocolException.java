// Stand-in for the outside HTTP client library's exception; no registry serves that library.
package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

public class ClientProtocolException extends IOException {

	public ClientProtocolException(String message) {
		super(message);
	}
}
