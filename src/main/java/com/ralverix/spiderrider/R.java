package com.ralverix.spiderrider;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int sr_icon = 0x7f020000;
    }

    public static final class layout {
        public static final int main = 0x7f030000;
    }

    public static final class raw {
        public static final int levels_2012_06_08 = 0x7f040000;
    }

    public static final class string {
        public static final int app_name = 0x7f050001;
        public static final int crash_toast_text = 0x7f050002;
        public static final int hello = 0x7f050000;
    }
}
