// Stands in for the native media engine's session type.
package com.polly.mobile.util;

public enum SessionType { Room }
