/*
 * No members of its own; EventStream's sink handling serves this channel.
 */
package com.valmerel.v364plugin.v364sdk.stream;

public class PollingStream extends EventStream {
}
