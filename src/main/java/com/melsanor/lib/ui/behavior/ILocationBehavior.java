/*
 * Declares no methods; the screen only exposes it through getLocationBehavior.
 */
package com.melsanor.lib.ui.behavior;

public interface ILocationBehavior {
}
