/*
 * Opens an HttpConnection from a ConnectionConfig and reports its libGDX Net.Protocol.
 */
package http;

import connection.Connectable;

import com.badlogic.gdx.Net;

public interface HttpConnector extends Connectable {

	Net.Protocol getProtocol();

	HttpConnection connect(ConnectionConfig config);
}
