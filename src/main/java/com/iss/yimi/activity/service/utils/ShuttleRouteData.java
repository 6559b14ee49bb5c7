/*
 * Supplies fixed sample shuttle routes. buildRoute makes one route object with a name, a start
 * time, a start stop and the same six stop entries. buildRouteData collects four such routes under
 * "list", and loadRoutes wraps each list entry in a ShuttleRouteItem. A JSONException is printed
 * and not rethrown, so callers may get fewer routes or none.
 */
package com.iss.yimi.activity.service.utils;

import com.iss.yimi.model.ShuttleRouteItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuttleRouteData {
    /**
     * Returns an empty or partial list rather than failing if the JSON cannot be read; items keep
     * the order of the "list" array.
     */
    public static List<ShuttleRouteItem> loadRoutes() {
        List<ShuttleRouteItem> routes = new ArrayList<ShuttleRouteItem>();
        try {
            JSONObject routeData = buildRouteData();
            // Relies on buildRouteData having stored the array under this key; if it failed before
            // that, getJSONArray throws and no routes are returned.
            JSONArray list = routeData.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                ShuttleRouteItem item = new ShuttleRouteItem((JSONObject) list.get(i));
                routes.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return routes;
    }

    /**
     * Routes differ only in name, start time and start stop; their stops all come from buildRoute.
     */
    public static JSONObject buildRouteData() {
        JSONObject data = new JSONObject();

        try {
        JSONArray routes = new JSONArray();

            routes.put(buildRoute("硕放香楠佳苑二区线（周末夜间）", "06:45", "山北（公交驾训队公交驾训队公交驾训队公交驾训队）"));
            routes.put(buildRoute("泰伯花苑三期线（周末夜间）", "07:45", "飞鸿宾馆"));
            routes.put(buildRoute("梅村方向（夜间）", "08:45", "山北（公交驾训队）"));
            routes.put(buildRoute("春潮方向", "09:45", "飞鸿宾馆"));
            data.put("list", routes);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Stop times are fixed from 06:45 to 11:45 whatever startTime is passed.
     */
    public static JSONObject buildRoute(String name, String startTime, String startSite) {
        JSONObject route = new JSONObject();

        try {
            route.put("name", name);
            route.put("start_time", startTime);
            route.put("start_site", startSite);

            JSONArray sites = new JSONArray();
            JSONObject site1 = new JSONObject();
            site1.put("time", "06:45");
            site1.put("site_name", "风雷加油站旁1风雷加油站旁1风雷加油站旁1风雷加油站旁1风雷加油站旁1风雷加油站旁1");
            site1.put("pick_up_location", "风雷加油站旁1风雷加油站旁1风雷加油站旁1风雷加油站旁1风雷加油站旁1风雷加油站旁1");
            site1.put("nearby_cells", "康明小区，花园1区北门，山北花园，红旗小区，南湖家园");
            sites.put(site1);

            // Some stops omit pick_up_location and others nearby_cells, so code reading them has
            // to allow for an absent key.
            JSONObject site2 = new JSONObject();
            site2.put("time", "07:45");
            site2.put("site_name", "盛岸路（高架）");
            site2.put("nearby_cells", "康明小区，花园1区北门，山北花园，红旗小区，南湖家园2");
            sites.put(site2);

            JSONObject site3 = new JSONObject();
            site3.put("time", "08:45");
            site3.put("site_name", "盛岸路停车场");
            site3.put("pick_up_location", "风雷加油站旁3");
            sites.put(site3);

            JSONObject site4 = new JSONObject();
            site4.put("time", "09:45");
            site4.put("site_name", "山北（公交驾训队）");
            site4.put("pick_up_location", "风雷加油站旁1");
            site4.put("nearby_cells", "康明小区，花园1区北门，山北花园，红旗小区，南湖家园");
            sites.put(site4);

            JSONObject site5 = new JSONObject();
            site5.put("time", "10:45");
            site5.put("site_name", "盛岸路（高架）");
            site5.put("nearby_cells", "康明小区，花园1区北门，山北花园，红旗小区，南湖家园2");
            sites.put(site5);

            JSONObject site6 = new JSONObject();
            site6.put("time", "11:45");
            site6.put("site_name", "盛岸路停车场");
            site6.put("pick_up_location", "风雷加油站旁3");
            sites.put(site6);

            // The stop list goes under "site", separate from the top-level start_site string.
            route.put("site", sites);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return route;
    }
}
