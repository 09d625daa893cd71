/*
 * Mutable pool settings whose public field defaults include 16 pooled entries, keep-alive enabled
 * and no retries.
 */
package http;

public class PoolConfig {

    public int poolSize = 16;
    public int retryCount = 0;
    public int retryDelay = 1;
    public int maxRedirects = 0;
    public boolean keepAlive = true;
    public int readTimeout = 5000;
    public int bufferSize = 4096;

}
