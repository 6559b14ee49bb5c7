/*
 * Stand-in for the umeng share/sign-in SDK's service record (not the vendor's code): names the
 * service a result comes from.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
