/*
 * Shows the navigation drawer list in a RecyclerView. HEADER items appear as bold section titles,
 * and all other items are clickable rows with an icon whose taps go to the
 * OnDrawerItemClickListener. The selected item is kept in mSelectedItem and drawn through the
 * selected and activated states when rows are bound. While the adapter is registered with
 * SleeperTimerController, a Handler loop reposts sleepTimerRunnable every minute so the sleep
 * timer row shows the current remaining time. registerSleepTimerListener and
 * unregisterSleepTimerListener should be called in pairs so that this loop stops.
 */
package com.dorbevan.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.model.SidebarItem;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.manager.SleeperTimerController;
import com.dorbevan.ui.icons.IconFactory;

import java.util.List;

import org.joda.time.DateTime;

public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SleeperTimerController.OnSleepTimerChange {

    private static final long INITIAL_DELAY = 200;
    private final List<SidebarItem> data;
    private final OnDrawerItemClickListener drawerItemClickListener;
    private final Context context;
    private SidebarItem mSelectedItem;
    /**
     * Each run rebinds the sleep timer row and schedules itself again only while mSleepTimerOn is
     * true, so clearing the flag and removing pending callbacks ends the loop.
     */
    private final Runnable sleepTimerRunnable = new Runnable() {
        @Override
        public void run() {
            notifySleepTimerChanged();
            // refresh the remaining time once a minute while the timer runs
            if (mSleepTimerOn)
                sleepTimerHandler.postDelayed(DrawerAdapter.this.sleepTimerRunnable, 60000L);
        }
    };
    private final Handler sleepTimerHandler;
    private final LayoutInflater mInflater;
    /**
     * Set by startSleepTimerHandler and cleared by stopSleepTimerHandler; the runnable checks it
     * before reposting itself.
     */
    private boolean mSleepTimerOn;

    public DrawerAdapter(final Context context, List<SidebarItem> data, OnDrawerItemClickListener drawerItemClickListener) {
        this.context = context;
        this.data = data;
        this.drawerItemClickListener = drawerItemClickListener;
        sleepTimerHandler = new Handler();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Linear search that returns the first item with an equal id, or null if there is none. Items
     * without an id, such as headers built by DrawerBuilder, are skipped instead of being
     * compared.
     */
    public SidebarItem getCollection(final String id) {
        for (SidebarItem item : data) {
            if (item.id != null && item.id.equals(id)) {
                return item;
            }
        }

        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return new ViewHolderHeader(mInflater.inflate(R.layout.drawer_header_item, parent, false));

            case TYPE_ITEM:
                final View view = mInflater.inflate(R.layout.drawer_item, parent, false);
                final ViewHolderItem viewHolderItem = new ViewHolderItem(view);

                // The position is read from the holder when the click happens, not captured here,
                // because RecyclerView reuses a holder for different rows after it is created.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final SidebarItem item = data.get(viewHolderItem.getPosition());
                        drawerItemClickListener.onDrawerItemClicked(item);
                    }
                });

                return viewHolderItem;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SidebarItem item = data.get(position);

        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                final ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;
                viewHolderHeader.textView.setText(item.name);
                break;

            case TYPE_ITEM:

                final ViewHolderItem viewHolderItem = (ViewHolderItem) holder;
                // Selection is tested with equals, so the item passed to setSelectedItem must
                // equal this list entry for the row to highlight.
                viewHolderItem.rootView.setSelected(item.equals(mSelectedItem));
                viewHolderItem.rootView.setActivated(item.equals(mSelectedItem));
                viewHolderItem.textView.setText(item.name);

                Drawable drawable = IconFactory.getInstance(context).getDrawerIconFor(item.smart_type);
                viewHolderItem.imageView.setImageDrawable(drawable);

                // Only the sleep timer row gets a dynamic label. End-of-mix mode is checked first,
                // then any non-negative remaining time; otherwise the plain name is shown.
                if (item.smart_type.equals("sleep_timer")) {
                    final SleeperTimerController controller = SleeperTimerController.getInstance(context);
                    if (controller.isSleepAtEndMix()) {
                        viewHolderItem.textView.setText(item.name + " (" + context.getResources().getString(R.string.end_of_mix) + ")");
                    } else if (controller.getTimeRemaining() >= 0) {
                        String timeRemaining = controller.getHumanReadableTimeRemaining();

                        // A blank human-readable time is shown as "0 min" so the parentheses never
                        // appear empty.
                        if (timeRemaining.trim().equals("")) {
                            timeRemaining = "0 min";
                        }

                        viewHolderItem.textView.setText(item.name + " (" + timeRemaining + ")");
                    } else {
                        viewHolderItem.textView.setText(item.name);
                    }
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {

        return data.get(position).kind.equals(SidebarItem.SidebarItemType.HEADER) ?
                TYPE_HEADER :
                TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {

        return data.get(position).hashCode();
    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    /**
     * Rebinds every row so that both the previously selected row and the newly selected row redraw
     * their state.
     */
    public void setSelectedItem(SidebarItem item) {
        this.mSelectedItem = item;
        this.notifyDataSetChanged();
    }

    @Override
    public void timerDeleted() {
        stopSleepTimerHandler();
        notifySleepTimerChanged();
    }

    @Override
    public void timerUpdated(DateTime newValue, boolean neverStop) {
        startSleepTimerHandler();
    }

    /**
     * Registers for timer callbacks and starts the refresh loop only if time is already counting
     * down, so a timer set before the drawer was shown still gets a live countdown.
     */
    public void registerSleepTimerListener() {
        final SleeperTimerController sleeperTimerController = SleeperTimerController.getInstance(context);
        sleeperTimerController.register(this);

        if (sleeperTimerController.getTimeRemaining() > 0) {
            startSleepTimerHandler();
        }
    }

    public void unregisterSleepTimerListener() {
        SleeperTimerController.getInstance(context).unregister(this);
        stopSleepTimerHandler();
    }

    /**
     * Clears the flag and drops any pending run, which ends the once-a-minute loop.
     */
    private void stopSleepTimerHandler() {
        mSleepTimerOn = false;
        sleepTimerHandler.removeCallbacks(sleepTimerRunnable);
    }

    /**
     * Pending runs are removed before posting, so repeated calls leave only one loop. The first
     * refresh comes after INITIAL_DELAY (200 ms), then one every 60 s.
     */
    public void startSleepTimerHandler() {
        mSleepTimerOn = true;
        sleepTimerHandler.removeCallbacks(sleepTimerRunnable);
        sleepTimerHandler.postDelayed(sleepTimerRunnable, INITIAL_DELAY);
    }

    protected void notifySleepTimerChanged() {
        // Relies on the sleep timer being the third row from the end, as DrawerBuilder appends
        // sleep timer, settings and logout last. With a 9-item list, count 9 - 3 refreshes row 6.
        notifyItemChanged(getItemCount() - 3);
    }

    /**
     * View type codes from getItemViewType; onCreateViewHolder inflates the header layout for 0
     * and the item layout for 1.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    class ViewHolderHeader extends RecyclerView.ViewHolder {

        TextView textView;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.drawer_text_header_item);

            FontProvider.setFont(FontProvider.Font.BOLD, textView);
        }
    }

    class ViewHolderItem extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imageView;
        View rootView;

        public ViewHolderItem(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            rootView = itemView;
            textView = (TextView) itemView.findViewById(R.id.drawer_text_item);
            imageView = (ImageView) itemView.findViewById(R.id.drawer_drawable_item);

            FontProvider.setFont(FontProvider.Font.REGULAR, textView);
        }
    }

    /**
     * Receives the SidebarItem of a tapped non-header row.
     */
    public interface OnDrawerItemClickListener {

        void onDrawerItemClicked(final SidebarItem data);
    }
}
