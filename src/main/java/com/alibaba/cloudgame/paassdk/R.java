package com.alibaba.cloudgame.paassdk;

public final class R {

    public static final class bool {
        public static final int tbrest_test = 2130968581;

        private bool() {
        }
    }

    public static final class id {
        public static final int hint = 2131230863;
        public static final int parent = 2131230919;

        private id() {
        }
    }

    public static final class layout {
        public static final int agileplugin_activity_dynamic_proxy = 2131427360;
        public static final int agileplugin_activity_proxy = 2131427361;

        private layout() {
        }
    }

    public static final class string {
        public static final int agile_plugin_host_resource = 2131492903;
        public static final int app_name = 2131492905;

        private string() {
        }
    }

    private R() {
    }
}
