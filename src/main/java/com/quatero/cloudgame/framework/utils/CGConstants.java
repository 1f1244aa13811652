/*
 * Holds the page addresses for the service agreement, privacy policy and children's policy, in two
 * sets; the fields are static but not final, so any code can reassign them at runtime.
 */
package com.quatero.cloudgame.framework.utils;

public class CGConstants {
    public static String BOYU_PROTOCOL_URL = "https://terms.alicdn.com/legal-agreement/terms/platform_service/20220915201009859/20220915201009859.html";
    public static String BOYU_PRIVACY_URL = "https://terms.alicdn.com/legal-agreement/terms/privacy_policy_text/20220915193535923/20220915193535923.html";

    public static String PROTOCOL_URL = "https://g.alicdn.com/ygfe/cg-agreement/kada/agreement.html";
    public static String PRIVACY_URL = "https://g.alicdn.com/ygfe/cg-agreement/kada/privacypolicy.html";
    public static String CHILDREN_URL = "https://g.alicdn.com/ygfe/cg-agreement/kada/children.html";

}
