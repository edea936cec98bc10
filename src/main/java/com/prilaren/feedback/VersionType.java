package com.prilaren.feedback;

/**
 * Which store build of the app talks to the feedback server.
 */
public enum VersionType {
    VERSION_GP
}
