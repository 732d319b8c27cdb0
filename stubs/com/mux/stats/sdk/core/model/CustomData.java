// Stand-in for Mux Data's CustomData (video analytics service, not available here): the app
// sets none of its custom dimensions.
package com.mux.stats.sdk.core.model;

public class CustomData {
}
