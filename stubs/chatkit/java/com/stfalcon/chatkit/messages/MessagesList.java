/*
 * Stand-in for the chat UI library's message list view (com.stfalcon chatkit), written here
 * because that library is not served: a RecyclerView drawn bottom-up (newest message at the
 * bottom) that asks its MessagesListAdapter for older pages when scrolled near the top.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MessagesList extends RecyclerView {
    private static final int THRESHOLD = 5;

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <MESSAGE extends com.stfalcon.chatkit.commons.models.IMessage> void setAdapter(MessagesListAdapter<MESSAGE> adapter) {
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setLayoutManager(manager);
        adapter.attach(manager);
        super.setAdapter(adapter);
        addOnScrollListener(new OnScrollListener() {
            private int page;
            private int requestedAt = -1;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy == 0) return;
                int count = adapter.getMessagesCount();
                // one request per list size: a page that brings nothing stops further requests
                if (count != requestedAt && manager.findLastVisibleItemPosition() + THRESHOLD >= count) {
                    requestedAt = count;
                    adapter.loadMore(++page);
                }
            }
        });
    }
}
