// Stand-in for the Kaltura player SDK (not served): the Cast builder for entries of a Kaltura partner.
package com.kaltura.playkit.plugins.googlecast.caf;

public class KalturaCastBuilder extends CAFCastBuilder {
}
