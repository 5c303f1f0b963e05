package com.jalretix.bestwidgets.utils;

/**
 * Id and keyguard value of a row from the widgets table
 */
class WidgetRow {
        /**
         * The creating helper is stored but never read here.
         */
        final DatabaseHelper owner;

        public int id;
        public int keyguard;

        public WidgetRow(DatabaseHelper owner) {
            this.owner = owner;
            id = 0;
            keyguard = 0;
        }
}
