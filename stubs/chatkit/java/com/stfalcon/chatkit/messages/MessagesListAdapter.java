/*
 * Stand-in for the chat UI library's message list adapter (com.stfalcon chatkit), written here
 * because that library is not served. Messages are held newest first (index 0 is drawn at the
 * bottom of a MessagesList); rows come from the holders registered in MessageHolders. A long press
 * starts selection (when enabled), taps then toggle it. Only the members the app calls.
 */
package com.stfalcon.chatkit.messages;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    /**
     * Holds only messages, never date header rows, whereas ChatKit's adapter inserts a header
     * wherever the day changes between neighbouring messages. Adapter positions here are therefore
     * plain message indexes, which is what indexOf in toggle and the index in deleteById rely on.
     */
    private final List<MESSAGE> items = new ArrayList<>();
    private final List<MESSAGE> selected = new ArrayList<>();
    private final List<Integer> clickViewIds = new ArrayList<>();
    private final List<OnMessageViewClickListener<MESSAGE>> clickListeners = new ArrayList<>();
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView.LayoutManager layoutManager;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    public void enableSelectionMode(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void registerViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> listener) {
        clickViewIds.add(viewId);
        clickListeners.add(listener);
    }

    /** Adds a message below all others (the newest); scroll moves the list to it. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && layoutManager != null) layoutManager.scrollToPosition(0);
    }

    /** Adds older messages above the others; reverse flips the given order first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> add = new ArrayList<>(messages);
        if (reverse) Collections.reverse(add);
        int start = items.size();
        items.addAll(add);
        notifyItemRangeInserted(start, add.size());
    }

    public void deleteById(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                MESSAGE removed = items.remove(i);
                notifyItemRemoved(i);
                if (selected.remove(removed)) notifySelection();
                return;
            }
        }
    }

    public ArrayList<MESSAGE> getSelectedMessages() {
        return new ArrayList<>(selected);
    }

    public void unselectAllItems() {
        selected.clear();
        notifyDataSetChanged();
        notifySelection();
    }

    int getMessagesCount() {
        return items.size();
    }

    void attach(RecyclerView.LayoutManager manager) {
        layoutManager = manager;
    }

    void loadMore(int page) {
        if (loadMoreListener != null) loadMoreListener.onLoadMore(page, items.size());
    }

    private void notifySelection() {
        if (selectionListener != null) selectionListener.onSelectionChanged(selected.size());
    }

    private void toggle(MESSAGE message) {
        if (!selected.remove(message)) selected.add(message);
        notifyItemChanged(items.indexOf(message));
        notifySelection();
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position), senderId);
    }

    @NonNull
    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return holders.create(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull MessageHolders.BaseMessageViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        holder.imageLoader = imageLoader;
        holder.isSelected = selected.contains(message);
        holder.itemView.setSelected(holder.isSelected);
        holder.onBind(message);

        holder.itemView.setOnLongClickListener(v -> {
            if (selectionListener == null || !selected.isEmpty()) return false;
            toggle(message);
            return true;
        });
        holder.itemView.setOnClickListener(v -> {
            if (selectionListener != null && !selected.isEmpty()) toggle(message);
        });
        for (int i = 0; i < clickViewIds.size(); i++) {
            View view = holder.itemView.findViewById(clickViewIds.get(i));
            OnMessageViewClickListener<MESSAGE> listener = clickListeners.get(i);
            if (view != null) view.setOnClickListener(v -> listener.onMessageViewClick(v, message));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
