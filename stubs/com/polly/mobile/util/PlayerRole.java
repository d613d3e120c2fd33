// Stands in for the native media engine's player role.
package com.polly.mobile.util;

public enum PlayerRole { User, UserInteractive }
