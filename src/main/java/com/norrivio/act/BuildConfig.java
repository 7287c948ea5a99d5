package com.norrivio.act;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
