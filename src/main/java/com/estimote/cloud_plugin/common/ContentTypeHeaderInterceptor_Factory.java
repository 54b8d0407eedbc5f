/*
 * Creates ContentTypeHeaderInterceptor objects, which need no dependencies, so one shared factory
 * instance with no state serves every caller.
 */
package com.estimote.cloud_plugin.common;

import dagger.internal.Factory;

public final class ContentTypeHeaderInterceptor_Factory implements Factory<ContentTypeHeaderInterceptor> {
  private static final ContentTypeHeaderInterceptor_Factory INSTANCE = new ContentTypeHeaderInterceptor_Factory();

  @Override
  public ContentTypeHeaderInterceptor get() {
    return new ContentTypeHeaderInterceptor();
  }

  public static Factory<ContentTypeHeaderInterceptor> create() {
    // Returns the shared instance, while get still builds a new interceptor on every call.
    return INSTANCE;
  }
}
