/*
 * Mutable holder of connection settings whose public fields start at defaults, such as a 5000
 * connect timeout, 20 connections and 4096 read and write buffer sizes.
 */
package http;

public class ConnectionConfig {

	public int connectTimeout = 5000;
	public int proxyPort = 0;
	public int proxyType = 1;
	public int maxRedirects = 0;
	public int maxConnections = 20;
	public int readBufferSize = 4096;
	public int writeBufferSize = 4096;
	public int retryCount = 0;
	public int idleTimeout = 0;

	public boolean followRedirects = true;
	public boolean useCache = true;
	public boolean tcpNoDelay = false;

}
