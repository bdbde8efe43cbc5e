package com.aliyun.qupai.qusdk;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int minTextSize = 2130969439;
        public static final int precision = 2130969588;
        public static final int sizeToFit = 2130969782;

        private attr() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820702;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] AutofitTextView = {2130969439, 2130969588, 2130969782};
        public static final int AutofitTextView_minTextSize = 0;
        public static final int AutofitTextView_precision = 1;
        public static final int AutofitTextView_sizeToFit = 2;

        private styleable() {
        }
    }
}
