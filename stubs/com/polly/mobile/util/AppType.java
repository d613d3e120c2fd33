// Stands in for the native media engine's app type.
package com.polly.mobile.util;

public enum AppType { MultiConference }
