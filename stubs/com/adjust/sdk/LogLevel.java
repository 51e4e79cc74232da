// Stand-in for the Adjust SDK's LogLevel (v4 API): the one level this app sets.
package com.adjust.sdk;

public enum LogLevel {
    INFO
}
