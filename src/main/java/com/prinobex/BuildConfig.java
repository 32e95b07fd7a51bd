package com.prinobex;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
