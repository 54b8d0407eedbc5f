/*
 * Reports DELETE as its method while inheriting entity support, so connect can attach a form or
 * JSON body.
 */
package com.belrifen.dev.utilities;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

// DELETE request that can carry a body
class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase
{
  public HttpDeleteWithBody(final String url)
  {
    super();
    // URI.create throws IllegalArgumentException for a malformed url string.
    setURI(URI.create(url));
  }

  public HttpDeleteWithBody(final URI uri)
  {
    super();
    setURI(uri);
  }

  public HttpDeleteWithBody()
  {
    super();
  }

  @Override
  public String getMethod()
  {
    return "DELETE";
  }
}
