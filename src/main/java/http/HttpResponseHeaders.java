/*
 * Names HTTP response header fields as implicitly public static final String constants. A class
 * that implements both this interface and HttpRequestHeaders gets an ambiguous-reference compile
 * error if it names a shared constant such as CONTENT_TYPE or VIA unqualified. It must then write
 * HttpResponseHeaders.CONTENT_TYPE instead.
 */
package http;

public interface HttpResponseHeaders {
    String CACHE_CONTROL = "Cache-Control";
    String VIA = "Via";
    String WARNING = "Warning";
    String WWW_AUTHENTICATE = "WWW-Authenticate";
    String ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";
    String ACCEPT_RANGES = "Accept-Ranges";
    String AGE = "Age";
    String ALLOW = "Allow";
    String CONNECTION = "Connection";
    String CONTENT_ENCODING = "Content-Encoding";
    String CONTENT_LANGUAGE = "Content-Language";
    String CONTENT_LENGTH = "Content-Length";
    String CONTENT_LOCATION = "Content-Location";
    String CONTENT_MD5 = "Content-MD5";
    String CONTENT_DISPOSITION = "Content-Disposition";
    String CONTENT_RANGE = "Content-Range";
    String CONTENT_TYPE = "Content-Type";
    String DATE = "Date";
    String ETAG = "ETag";
    String EXPIRES = "Expires";
    String LAST_MODIFIED = "Last-Modified";
    String LINK = "Link";
    String LOCATION = "Location";
    String P3P = "P3P";
    String PRAGMA = "Pragma";
    String PROXY_AUTHENTICATE = "Proxy-Authenticate";
    String REFRESH = "Refresh";
    String RETRY_AFTER = "Retry-After";
    String SERVER = "Server";
    String SET_COOKIE = "Set-Cookie";
    String STATUS = "Status";
    String STRICT_TRANSPORT_SECURITY = "Strict-Transport-Security";
    String TRAILER = "Trailer";
    String TRANSFER_ENCODING = "Transfer-Encoding";
    String UPGRADE = "Upgrade";
    String VARY = "Vary";
}
