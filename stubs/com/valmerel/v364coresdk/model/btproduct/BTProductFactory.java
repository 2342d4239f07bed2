// Stand-in for the V364 SDK (not served here): builds Bluetooth products (type only).
package com.valmerel.v364coresdk.model.btproduct;

public class BTProductFactory {
}
