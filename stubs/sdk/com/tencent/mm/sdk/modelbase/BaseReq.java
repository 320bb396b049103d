/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves:
 * the base of a request the app sends to WeChat. Written from the app's calls only.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /** The kind of request (see the subclasses). */
    public abstract int getType();
}
