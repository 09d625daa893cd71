package http;

public interface HttpRequestHeaders {
    /**
     * Each value is the header name as it is written in a request line.
     */
    String USER_AGENT = "User-Agent";
    String TE = "TE";
    String REFERER = "Referer";
    String UPGRADE = "Upgrade";
    String VIA = "Via";
    String WARNING = "Warning";
    String ACCEPT = "Accept";
    String ACCEPT_CHARSET = "Accept-Charset";
    String ACCEPT_ENCODING = "Accept-Encoding";
    String ACCEPT_LANGUAGE = "Accept-Language";
    String ACCEPT_DATETIME = "Accept-Datetime";
    String AUTHORIZATION = "Authorization";
    String CACHE_CONTROL = "Cache-Control";
    String CONNECTION = "Connection";
    String COOKIE = "Cookie";
    String CONTENT_LENGTH = "Content-Length";
    String CONTENT_MD5 = "Content-MD5";
    String CONTENT_TYPE = "Content-Type";
    String DATE = "Date";
    String EXPECT = "Expect";
    String FROM = "From";
    String HOST = "Host";
    String IF_MATCH = "If-Match";
    String IF_MODIFIED_SINCE = "If-Modified-Since";
    String IF_NONE_MATCH = "If-None-Match";
    String IF_RANGE = "If-Range";
    String IF_UNMODIFIED_SINCE = "If-Unmodified-Since";
    String MAX_FORWARDS = "Max-Forwards";
    String ORIGIN = "Origin";
    String PRAGMA = "Pragma";
    String PROXY_AUTHORIZATION = "Proxy-Authorization";
    String RANGE = "Range";

}
