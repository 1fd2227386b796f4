// Stand-in for the Valrevik ad SDK layer, which is not served; only the members this project calls.
package com.valrevik.plugins.backfill.error;

public class ForceToExecute extends Exception {
}
