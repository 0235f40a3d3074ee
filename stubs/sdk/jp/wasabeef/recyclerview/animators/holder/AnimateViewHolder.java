/*
 * Stand-in for recyclerview-animators 2.x's AnimateViewHolder (the served 1.1.0 lacks it): a
 * ViewHolder that carries its own add/remove animation hooks for the 2.x item animators.
 */
package jp.wasabeef.recyclerview.animators.holder;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AnimateViewHolder extends RecyclerView.ViewHolder {

    public AnimateViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void preAnimateAddImpl();

    public abstract void animateAddImpl(ViewPropertyAnimatorListener listener);

    public abstract void animateRemoveImpl(ViewPropertyAnimatorListener listener);
}
