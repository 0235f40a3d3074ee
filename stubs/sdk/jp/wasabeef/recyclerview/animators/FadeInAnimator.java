// Stand-in for recyclerview-animators 2.x's jp.wasabeef.recyclerview.animators.FadeInAnimator (2.x is
// not served; the served 1.1.0's class of this name is built on the old ItemAnimator and fails with
// AbstractMethodError on RecyclerView 28). It hands the fade-in of added items, and the fade-out of
// removed ones, on to RecyclerView's own DefaultItemAnimator.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInAnimator extends DefaultItemAnimator {
}
