/*
 * Names the Intent extras and transit-type values used when a call is forwarded to a transit
 * service in another process. BroadcastSender puts the component name, the plugin info JSON, the
 * real intent and TRANSIT_TYPE_BROADCAST under these keys.
 */
package com.calbetra.agileplugin.dynamic;

public class TransitExtras {
    public static final String REAL_INTENT_KEY = "agile_real_intent";
    public static final String PLUGIN_NAME_KEY = "agile_plugin_name";
    public static final String COMPONENT_NAME_KEY = "agile_component_name";
    public static final String COMPONENT_PACKAGE_KEY = "agile_component_package";
    public static final String PLUGIN_INFO_KEY = "agile_plugin_info";
    public static final String TRANSIT_TYPE_KEY = "agile_transit_type";
    public static final String TRANSIT_TYPE_START_SERVICE = "transit_type_start_service";
    public static final String TRANSIT_TYPE_BROADCAST = "transit_type_broadcast";
    public static final String TRANSIT_SERVICE_CLASS = "com.calbetra.agileplugin.dynamic.transit.AgileTransitService";
}
