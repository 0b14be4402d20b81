package org.cocos2dx.lib;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int input_confirm_label = 2131624031;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int textview_button = 2131100501;
    }
}
