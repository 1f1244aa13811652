/*
 * Bridges three Flutter method calls to app monitoring. "register" declares a monitor point with
 * its dimension names, "commit" records one event for a point with dimension values, and
 * "syncData" hands the raw argument map to a sync service looked up from QuateRoGameService. Each
 * of the three replies with success and null, even when the arguments are not a map, so the Dart
 * caller learns nothing about the outcome. Any other method name is answered as not implemented.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.support.annotation.NonNull;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.monitor.CGSyncDataProtocol;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class AppMonitorChannel implements MethodChannel.MethodCallHandler {

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        switch (methodCall.method) {
            case "register": {
                if (methodCall.arguments instanceof Map) {
                    Map<String, Object> args = (Map<String, Object>) methodCall.arguments;
                    String module = (String) args.get("module");
                    String monitorPoint = (String) args.get("monitorPoint");
                    // Here dimensions is a list of names, and a missing list registers the point
                    // with no dimensions. No measures are declared, so points registered here
                    // carry only dimensions.
                    ArrayList<String> dimensions = (ArrayList<String>) args.get("dimensions");

                    DimensionSet dimensionSet = DimensionSet.create();
                    if (dimensions != null) {
                        for (int i = 0; i < dimensions.size(); ++i) {
                            dimensionSet.addDimension(dimensions.get(i));
                        }
                    }
                    AppMonitor.register(module, monitorPoint, MeasureSet.create(), dimensionSet);
                }
                result.success(null);
            }
            break;
            case "commit": {
               if (methodCall.arguments instanceof Map) {
                   Map<String, Object> args = (Map<String, Object>) methodCall.arguments;
                   String module = (String) args.get("module");
                   String monitorPoint = (String) args.get("monitorPoint");

                   // Unlike register, commit takes dimensions as a name-to-value map.
                   Map<String, Object> dimensions = (Map<String, Object>) args.get("dimensions");
                   String value;
                   DimensionValueSet dimensionSet = DimensionValueSet.create();

                   if (dimensions != null) {
                       Set<String> keys = dimensions.keySet();
                       for (String k : keys) {
                           Object temp = dimensions.get(k);
                           if (temp instanceof String) {
                               value = (String) temp;
                           } else if (temp instanceof Number) {
                               value = String.valueOf(temp);
                           } else {
                               continue;
                           }
                           dimensionSet.setValue(k, value);
                       }
                   }
                   // An empty measure set is committed, matching the empty MeasureSet used in
                   // register.
                   MeasureValueSet measureValueSet = MeasureValueSet.create();
                   AppMonitor.Stat.commit(module, monitorPoint, dimensionSet, measureValueSet);
               }
               result.success(null);
            }
            break;
            case "syncData": {
               if (methodCall.arguments instanceof Map) {
                   // The sync service is optional; when it is not available, the call still
                   // succeeds with null and returns early.
                   CGSyncDataProtocol syncDataProtocol = QuateRoGameService.getService(CGSyncDataProtocol.class);
                   if (syncDataProtocol == null) {
                       result.success(null);
                       return;
                   }
                   try {
                       // The cast is unchecked, so a map with non-string values is passed on as
                       // is.
                       syncDataProtocol.syncData((Map<String, String>) methodCall.arguments);
                   } catch (Exception e) {

                   }
               }
               result.success(null);
            }
            break;
            default:
                result.notImplemented();
                break;
        }
    }

}
