/*
 * Reads intent filters for a plugin's activities, services and receivers from an Android manifest
 * XML stream and stores them on the ReceiverRecord objects that a PluginComponents already holds.
 * parseApplication scans forward to the application element and hands it to parseComponents.
 * parseComponents looks each component up by its android:name and, for known ones, lets
 * parseIntentFilters build IntentFilter objects through parseIntentFilter. Every loop reads from
 * the same parser, remembers the depth of the element it started on and stops at that element's
 * end tag, so each method leaves the parser at the end of the element it was given. The actions of
 * receiver filters are also registered in the action index of PluginComponents.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.log.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ManifestParser {

    private static final String TAG = "ManifestParser";

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";


    /**
     * 查找application节点，并将其下的组件信息解析到PluginComponents中。
     *
     * @return 找到并解析了application节点时返回true
     */
    public static boolean parseApplication(XmlResourceParser parser, PluginComponents pluginComponents) throws Exception {
        boolean parseComplete = false;
        // The scan covers only what lies inside the element the parser is on. Started before the
        // root tag, the depth is 0 and no end tag can match, so only the document's end stops it.
        int outerDepth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlResourceParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {
                break;
            }
            if (event == XmlPullParser.END_TAG || event == XmlPullParser.TEXT) {
                continue;
            }
            String name = parser.getName();
            // No element is skipped, so application is found at any nesting depth. Only the first
            // one is parsed and the scan ends there.
            if (name != null && name.equals("application")) {
                parseComponents(parser, pluginComponents);
                parseComplete = true;
                break;
            }
        }

        return parseComplete;
    }

    /**
     * Expects the parser on the application start tag and reads that subtree up to the matching
     * end tag. Only activity, service and receiver elements are handled. Providers and all other
     * elements fall through the switch, and their children are still visited by this loop, where
     * they match nothing.
     */
    public static void parseComponents(XmlResourceParser parser, PluginComponents pluginComponents) throws Exception {
        int outerDepth = parser.getDepth();
        ReceiverRecord currentRecord;
        while (true) {
            int event = parser.next();
            // With application at depth 2, a child activity's end tag reports depth 3 and the loop
            // goes on, while application's own end tag reports 2 and ends it.
            if (event == XmlResourceParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {
                break;
            }
            if (event == XmlPullParser.END_TAG || event == XmlPullParser.TEXT) {
                continue;
            }
            String name = parser.getName();
            if (name == null) {
                continue;
            }
            switch (name) {
                case "activity":
                    String actname = parser.getAttributeValue(ANDROID_NS, "name");
                    // This continue resumes the while loop, not the switch. The children of a
                    // nameless component are then read as ordinary elements and match no case.
                    if (TextUtils.isEmpty(actname)) {
                        continue;
                    }
                    // Filters are only attached to records built from PackageInfo, and the name
                    // must equal the stored class name exactly. For an unknown name nothing is
                    // consumed, so the loop walks that element's children without effect.
                    currentRecord = pluginComponents.getActivity(actname);
                    if (currentRecord != null) {
                        parseIntentFilters(currentRecord, parser);
                    }
                    break;
                case "service":
                    String serviceName = parser.getAttributeValue(ANDROID_NS, "name");
                    if (TextUtils.isEmpty(serviceName)) {
                        continue;
                    }
                    currentRecord = pluginComponents.getService(serviceName);
                    if (currentRecord != null) {
                        parseIntentFilters(currentRecord, parser);
                    }
                    break;
                case "receiver":
                    String receiverName = parser.getAttributeValue(ANDROID_NS, "name");
                    if (TextUtils.isEmpty(receiverName)) {
                        continue;
                    }
                    currentRecord = pluginComponents.getReceiver(receiverName);
                    if (currentRecord != null) {
                        parseIntentFilters(currentRecord, parser);
                        if (currentRecord.intentFilters != null) {
                            for (IntentFilter intentFilter : currentRecord.intentFilters) {
                                //key为action,value is receiver list;
                                for (int i = 0; i < intentFilter.countActions(); ++i) {
                                    pluginComponents.addReceiverAction(intentFilter.getAction(i), currentRecord);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Consumes the component element's subtree, turning each intent-filter child into one
     * IntentFilter appended to record.intentFilters. The list is created on first use, so a
     * component without filters keeps null.
     */
    private static void parseIntentFilters(ReceiverRecord record, XmlResourceParser parser) throws Exception {
        int outerDepth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlResourceParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {
                break;
            }
            if (event == XmlPullParser.END_TAG || event == XmlPullParser.TEXT) {
                continue;
            }
            String name = parser.getName();
            if (name == null) {
                continue;
            }
            if (name.equals("intent-filter")) {
                if (record.intentFilters == null) {
                    record.intentFilters = new ArrayList<>();
                }
                IntentFilter intentFilter = new IntentFilter();
                String[] logInfo = new String[1];
                // A failure is logged and the loop carries on, so one bad filter does not drop the
                // component's other filters. After an early false return the parser is still
                // inside that filter; its remaining children reach this loop, are not named
                // intent-filter and are passed over until the component's end tag.
                try {
                    if (parseIntentFilter(parser, intentFilter, logInfo)) {
                        record.intentFilters.add(intentFilter);
                    } else {
                        Log.e(TAG, "parse intent filter err: " + logInfo[0]);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "parse intent filter exception: ", e);
                }
            }
        }
    }

    /**
     * Fills outInfo from the children of the current intent-filter element and returns true once
     * the filter's end tag is reached. An action or category without a name, or a malformed
     * mimeType, puts a message in outError[0] and returns false at once, with outInfo partly
     * filled. The one-slot array carries the message back alongside the boolean.
     */
    private static boolean parseIntentFilter(XmlResourceParser parser, IntentFilter outInfo, String[] outError)
            throws XmlPullParserException, IOException {
        int outerDepth = parser.getDepth();
        String action = null;
        String category = null;
        while (true) {
            int event = parser.next();
            if (event == XmlResourceParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)) {
                break;
            }
            if (event == XmlPullParser.END_TAG || event == XmlPullParser.TEXT) {
                continue;
            }

            String nodeName = parser.getName();

            // The attribute is read before skipElement because attributes can only be read on the
            // start tag, and skipping moves the parser to the end tag.
            if (nodeName.equals("action")) {
                action = parser.getAttributeValue(ANDROID_NS, "name");
                if (action == null || action.equals("")) {
                    outError[0] = "No value supplied for <android:name>";
                    return false;
                }
                skipElement(parser);
                outInfo.addAction(action);
            } else if (nodeName.equals("category")) {
                category = parser.getAttributeValue(ANDROID_NS, "name");
                if (category == null || category.equals("")) {
                    outError[0] = "No value supplied for <android:name>";
                    return false;
                }
                skipElement(parser);
                outInfo.addCategory(category);

            } else if (nodeName.equals("data")) {
                String str = parser.getAttributeValue(ANDROID_NS, "mimeType");
                if (str != null) {
                    try {
                        outInfo.addDataType(str);
                    } catch (IntentFilter.MalformedMimeTypeException e) {
                        outError[0] = e.toString();
                        return false;
                    }
                }

                str = parser.getAttributeValue(ANDROID_NS, "scheme");
                if (str != null) {
                    outInfo.addDataScheme(str);
                }

                // IntentFilter has the scheme-specific-part methods only from API 19, so on older
                // devices the ssp attributes are ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String ssp = parser.getAttributeValue(ANDROID_NS, "ssp");
                    if (ssp != null) {
                        outInfo.addDataSchemeSpecificPart(ssp, PatternMatcher.PATTERN_LITERAL);
                    }

                    ssp = parser.getAttributeValue(ANDROID_NS, "sspPrefix");
                    if (ssp != null) {
                        outInfo.addDataSchemeSpecificPart(ssp, PatternMatcher.PATTERN_PREFIX);
                    }

                    ssp = parser.getAttributeValue(ANDROID_NS, "sspPattern");
                    if (ssp != null) {
                        outInfo.addDataSchemeSpecificPart(ssp, PatternMatcher.PATTERN_SIMPLE_GLOB);
                    }
                }

                String host = parser.getAttributeValue(ANDROID_NS, "host");
                String port = parser.getAttributeValue(ANDROID_NS, "port");
                // An authority is added only when host is present. A port without a host is
                // dropped, and a host without a port is added with a null port.
                if (host != null) {
                    outInfo.addDataAuthority(host, port);
                }

                str = parser.getAttributeValue(ANDROID_NS, "path");
                if (str != null) {
                    outInfo.addDataPath(str, PatternMatcher.PATTERN_LITERAL);
                }

                str = parser.getAttributeValue(ANDROID_NS, "pathPrefix");
                if (str != null) {
                    outInfo.addDataPath(str, PatternMatcher.PATTERN_PREFIX);
                }

                str = parser.getAttributeValue(ANDROID_NS, "pathPattern");
                if (str != null) {
                    outInfo.addDataPath(str, PatternMatcher.PATTERN_SIMPLE_GLOB);
                }

                skipElement(parser);
            } else {
                Logger.w(TAG, "Unknown element under <intent-filter>: " + parser.getName()
                        + " " + parser.getPositionDescription());

                skipElement(parser);
            }
        }

        return true;
    }

    /**
     * Expects the parser on a start tag and advances to that element's end tag, which has the same
     * depth; end tags of nested children are deeper and do not stop it. For an action at depth 5
     * with no children, the next event is its own end tag at depth 5.
     */
    public static void skipElement(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        int depth = parser.getDepth();
        do {
            int event = parser.next();
            if (
                    event == XmlResourceParser.END_DOCUMENT ||
                            (
                                    event == XmlPullParser.END_TAG &&
                                            parser.getDepth() <= depth
                            )
                    )
                break;
        } while (true);
    }

}
