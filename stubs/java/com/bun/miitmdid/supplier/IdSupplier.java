/*
 * Stand-in for the MSA device-id SDK's com.bun.miitmdid.supplier.IdSupplier: the ids handed to
 * IIdentifierListener.OnSupport (see MdidSdkHelper for how they are made).
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
