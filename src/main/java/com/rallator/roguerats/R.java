package com.rallator.roguerats;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
    }
    public static final class string {
        public static final int app_name=0x7f030001;
        public static final int inapp_purchase_error_dialog_msg=0x7f030005;
        public static final int inapp_purchase_error_dialog_title=0x7f030004;
        public static final int inapp_restore_dialog_msg=0x7f030003;
        public static final int inapp_restore_dialog_title=0x7f030002;
        public static final int lib_name=0x7f030000;
    }
}
