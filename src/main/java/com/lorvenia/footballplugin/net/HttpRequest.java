package com.lorvenia.footballplugin.net;

import java.util.HashMap;
import java.util.Map;

/**
 * One call to the game server: a path under the base URL (it may already hold a query), the
 * method and the parameters. A request waits for the login and carries its token unless
 * needLogin is cleared.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET,
        POST
    }

    public String path;
    public HttpMethod method = HttpMethod.POST;
    public boolean needLogin = true;
    public Map<String, String> params = new HashMap<>();

    public HttpRequest(String path) {
        this.path = path;
    }
}
