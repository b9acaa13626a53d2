package de.seltavel.kundenapp;

public final class R {

    private R() {}

    public static final class color {
        public static int ic_launcher_bg = 0x7f050040;
        private color() {}
    }

    public static final class drawable {
        public static int logo                  = 0x7f07004f;
        public static int ic_launcher_foreground = 0x7f070073;
        public static int ic_launcher_monochrome = 0x7f070074;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher       = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0d001c;
        private string() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f100000;
        private xml() {}
    }
}
