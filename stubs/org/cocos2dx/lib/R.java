// Stand-in for the Cocos2d-x engine library's R class: only the id that the project uses.
package org.cocos2dx.lib;

public final class R {
    public static final class string {
        public static int abc_menu_sym_shortcut_label = 0x7f0d0000;
    }
}
