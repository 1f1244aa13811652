package com.alibaba.cloudgame.plugin;

public final class R {

    public static final class drawable {
        public static final int cgplugin_dialog_bg = 2131165298;
        public static final int cgplugin_dialog_negative_bg = 2131165299;
        public static final int cgplugin_dialog_positive_bg = 2131165300;

        private drawable() {
        }
    }

    public static final class id {
        public static final int qw_dialog_message = 2131230937;
        public static final int qw_dialog_negative_text = 2131230938;
        public static final int qw_dialog_positive_text = 2131230939;
        public static final int qw_dialog_title = 2131230940;

        private id() {
        }
    }

    public static final class layout {
        public static final int plugin_confirm_dialog_layout = 2131427403;

        private layout() {
        }
    }

    public static final class style {
        public static final int CGPlugin_Dialog = 2131558600;

        private style() {
        }
    }

    private R() {
    }
}
