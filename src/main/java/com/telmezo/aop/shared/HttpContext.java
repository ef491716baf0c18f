/*
 * Base timing context for an HTTP key that also stores an apacheId string set by its caller.
 */
package com.telmezo.aop.shared;

public class HttpContext extends BaseContext {

  private static final long serialVersionUID = -6088426950902242112L;

  private String apacheId;

  public HttpContext(String key) {
    super(key);
  }

  public String getApacheId() {
    return apacheId;
  }

  public void setApacheId(String apacheId) {
    this.apacheId = apacheId;
  }

}
