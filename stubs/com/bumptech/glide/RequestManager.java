/*
 * Stand-in for Glide's request manager: load(url) starts a request.
 */
package com.bumptech.glide;

public class RequestManager {
  public RequestBuilder load(String url) {
    return new RequestBuilder(url);
  }
}
