/*
 * Has no methods; DeviceManager in the network package extends it.
 */
package com.pelmevex.android.service.mdos.local;

public interface DeviceManagerLocal {
}
