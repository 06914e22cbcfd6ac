package ro.lorvinix.app;

public final class R {
    public static final class string {
        public static final int crash_toast_text=0x7f090053;
    }
    public static final class xml {
        public static final int global_tracker=0x7f050000;
    }
}
