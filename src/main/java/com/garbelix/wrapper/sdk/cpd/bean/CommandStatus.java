package com.garbelix.wrapper.sdk.cpd.bean;

/**
 * The outcome of one part of a command, such as one ping package.
 */
public class CommandStatus {

    public static final int CMD_STATUS_SUCCESSFUL = 0;
    public static final int CMD_STATUS_FAILED = 1;
}
