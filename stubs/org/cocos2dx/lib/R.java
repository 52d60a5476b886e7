// Stand-in for the Cocos2d-x engine library's R class: only the id that the project uses, the
// app's main layout.
package org.cocos2dx.lib;

public final class R {
    public static final class layout {
        public static int main = 0x7f0c0020;
    }
}
