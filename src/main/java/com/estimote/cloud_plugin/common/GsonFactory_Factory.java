/*
 * Hands out a new GsonFactory on each get call through one shared factory instance with no fields,
 * because construction needs no arguments.
 */
package com.estimote.cloud_plugin.common;

import dagger.internal.Factory;

public final class GsonFactory_Factory implements Factory<GsonFactory> {
  private static final GsonFactory_Factory INSTANCE = new GsonFactory_Factory();

  @Override
  public GsonFactory get() {
    return new GsonFactory();
  }

  public static Factory<GsonFactory> create() {
    return INSTANCE;
  }
}
