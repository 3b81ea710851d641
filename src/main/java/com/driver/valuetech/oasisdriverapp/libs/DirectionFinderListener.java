/*
 * Callbacks of DirectionFinder: start at once, routes later on the main thread.
 */
package com.driver.valuetech.oasisdriverapp.libs;

import java.util.List;

public interface DirectionFinderListener {
    void onDirectionFinderStart();

    void onDirectionFinderSuccess(List<Route> routes);
}
