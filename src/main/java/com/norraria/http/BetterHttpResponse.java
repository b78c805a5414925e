package com.norraria.http;

/**
 * The reply of a sent BetterHttpRequest.
 */
public interface BetterHttpResponse {
}
