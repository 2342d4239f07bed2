// Stand-in for the V364 SDK (not served here): builds V364 models (type only).
package com.valmerel.v364coresdk.model.v364;

public class V364Factory {
}
