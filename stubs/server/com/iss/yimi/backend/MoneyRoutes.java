/*
 * Backend stand-in (not the real service): the routes of the app's money jobs.
 */
package com.iss.yimi.backend;

import com.iss.yimi.backend.BackendStandIn.Request;
import com.iss.yimi.backend.BackendStandIn.Response;

final class MoneyRoutes implements BackendRoutes.AreaRoutes {

    @Override
    public Response route(BackendRoutes base, BackendState state, Request r) {
        return null;
    }
}
