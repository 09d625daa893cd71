/*
 * Extends Connectable with an output and input stream pair, the remote address and a connected
 * flag.
 */
package http;

import connection.Connectable;

import java.io.InputStream;
import java.io.OutputStream;

public interface HttpConnection extends Connectable {

	OutputStream getOutputStream();

	InputStream getInputStream();

	String getRemoteAddress();

	boolean isConnected();
}
