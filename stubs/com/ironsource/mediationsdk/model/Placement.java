// Stand-in for IronSource's Placement (see com.ironsource.mediationsdk.IronSource): no members are called.
package com.ironsource.mediationsdk.model;

public class Placement {
}
