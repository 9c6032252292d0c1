package com.Cyvenix.GarriDor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
