package org.l6n.sendlog.library;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static final int format_list = 0x7f030002;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0f003f;
        public static final int bad_exit_code = 0x7f0f004b;
        public static final int email_text = 0x7f0f00ab;
        public static final int footer = 0x7f0f00ec;
        public static final int format_dialog_cancel = 0x7f0f00f2;
        public static final int format_dialog_send = 0x7f0f00f3;
        public static final int format_dialog_title = 0x7f0f00f4;
        public static final int no_permission = 0x7f0f0181;
        public static final int progress_dialog_text = 0x7f0f01ba;
    }
}
