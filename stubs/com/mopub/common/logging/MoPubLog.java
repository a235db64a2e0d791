/*
 * Stand-in for the MoPub ad SDK's log levels.
 */
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { NONE, INFO, DEBUG }
}
