package com.prilaren.feedback;

public class VersionType {
}
