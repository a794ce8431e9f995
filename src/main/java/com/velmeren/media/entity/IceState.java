package com.velmeren.media.entity;

/**
 * ICE connection state of one peer connection.
 */
public enum IceState {
    NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
}
