// Stands in for the native media engine's app sub-type.
package com.polly.mobile.util;

public enum AppSubType { MultiConferenceParty }
