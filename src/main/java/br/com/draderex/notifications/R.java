package br.com.draderex.notifications;

@SuppressWarnings("unused")
public final class R {
    private R() {
    }

    public static final class string {
        public final static int default_channel_description = 2131427411;
        public final static int default_channel_id;
        public final static int default_channel_name;

        static {
            default_channel_id = 2131427412;
            default_channel_name = 2131427413;
        }

        private string() {
        }
    }
}
