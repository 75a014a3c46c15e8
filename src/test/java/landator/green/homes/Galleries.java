package landator.green.homes;

import android.app.Activity;

/** The six galleries' screens, in launcher order, for tests that go over all of them. */
final class Galleries {
    static final int[] IDS = {84555, 84556, 84557, 84558, 84559, 84560};

    @SuppressWarnings("unchecked")
    static final Class<? extends Activity>[] INDEXES = new Class[] {
            Gallery84555.class, Gallery84556.class, Gallery84557.class,
            Gallery84558.class, Gallery84559.class, Gallery84560.class};

    @SuppressWarnings("unchecked")
    static final Class<? extends Activity>[] CONTENTS = new Class[] {
            Gallery84555_Content.class, Gallery84556_Content.class, Gallery84557_Content.class,
            Gallery84558_Content.class, Gallery84559_Content.class, Gallery84560_Content.class};

    private Galleries() {
    }

    static String folder(int i) {
        return "Gallery" + IDS[i] + "/gallery_582124_182190_" + IDS[i] + "/";
    }
}
