/*
 * Kind of session; picks which URL the transport calls.
 */
package com.cyvotia.app520845.session;

public enum SessionType {
    DOWNLOAD,
    OPEN;
}
