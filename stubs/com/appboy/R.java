// Stand-in for the old Braze (Appboy) SDK's R class (com.appboy.R). A library's view ids are the
// app's merged resource ids, so these are the app's ids of the same names.
package com.appboy;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int icon = com.cyrorio.liketoknowit.R.id.icon;
        public static final int title = com.cyrorio.liketoknowit.R.id.title;

        private id() {
        }
    }
}
