/*
 * IOException whose message joins title and detail with " : "; for example ("404", "not found")
 * gives "404 : not found", and a null title gives "null : not found".
 */
package com.ixderia.sgsdk.tgsdklib.request;

import java.io.IOException;

/**
 * A request that reached the server but got no usable answer.
 */
public class TGHttpException extends IOException {

    public TGHttpException(String title, String detail) {
        super(title + " : " + detail);
    }
}
