// Stand-in for recyclerview-animators 2.x's jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter
// (2.x is not served; the served 1.1.0 has the same adapter under .animators.adapters). It hands the
// slide-in-from-left animation of newly bound item views on to the 1.1.0 adapter and, as 2.x does,
// also passes view types, ids, recycling and data observers through to the wrapped adapter.
package jp.wasabeef.recyclerview.adapters;

import android.support.v7.widget.RecyclerView;

public class SlideInLeftAnimationAdapter
        extends jp.wasabeef.recyclerview.animators.adapters.SlideInLeftAnimationAdapter {
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    @SuppressWarnings("unchecked")
    public SlideInLeftAnimationAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
        mAdapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        mAdapter.onViewRecycled(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        mAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        mAdapter.unregisterAdapterDataObserver(observer);
    }
}
