/*
 * Stand-in for the MSA device-id SDK's com.bun.miitmdid.core.IIdentifierListener: receives the
 * device ids that MdidSdkHelper.InitSdk finds.
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
