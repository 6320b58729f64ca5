/*
 * Stand-in for the chat UI library's holder registry (com.stfalcon chatkit), written here because
 * that library is not served. It records which holder class and layout draw each kind of message
 * (incoming/outgoing text, image and registered content types) and builds the holders for
 * MessagesListAdapter. Only the members the app calls.
 */
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is registered at the start, so any message kind whose config was never set makes create
 * throw IllegalStateException. ChatKit's MessageHolders, by contrast, starts with its own default
 * holders and layouts for incoming and outgoing text and images. There are no date header view
 * types here either.
 */
public class MessageHolders {
    private static final int TEXT = 1;
    private static final int IMAGE = 2;
    private static final int CUSTOM_BASE = 10;

    /** Decides whether a message is drawn by the holders registered for a content type. */
    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    private static final class Config {
        final Class<? extends BaseMessageViewHolder> holder;
        final int layout;

        Config(Class<? extends BaseMessageViewHolder> holder, int layout) {
            this.holder = holder;
            this.layout = layout;
        }
    }

    private static final class ContentTypeConfig {
        final byte type;
        final Config incoming;
        final Config outcoming;
        final ContentChecker checker;

        ContentTypeConfig(byte type, Config incoming, Config outcoming, ContentChecker checker) {
            this.type = type;
            this.incoming = incoming;
            this.outcoming = outcoming;
            this.checker = checker;
        }
    }

    private Config incomingText;
    private Config outcomingText;
    private Config incomingImage;
    private Config outcomingImage;
    private final List<ContentTypeConfig> contentTypes = new ArrayList<>();

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        incomingText = new Config(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        outcomingText = new Config(holder, layout);
        return this;
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        incomingImage = new Config(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        outcomingImage = new Config(holder, layout);
        return this;
    }

    /**
     * Accepts any type byte, including 0, which ChatKit's registerContentType rejects with an
     * IllegalArgumentException.
     */
    public MessageHolders registerContentType(byte type,
                                              Class<? extends BaseMessageViewHolder> incomingHolder, int incomingLayout,
                                              Class<? extends BaseMessageViewHolder> outcomingHolder, int outcomingLayout,
                                              ContentChecker contentChecker) {
        contentTypes.add(new ContentTypeConfig(type, new Config(incomingHolder, incomingLayout),
                new Config(outcomingHolder, outcomingLayout), contentChecker));
        return this;
    }

    /** View type of a message: positive for incoming, negative for the sender's own. */
    @SuppressWarnings("unchecked")
    int getViewType(IMessage message, String senderId) {
        boolean own = message.getUser() != null && message.getUser().getId() != null
                && message.getUser().getId().equals(senderId);
        int kind = TEXT;
        for (ContentTypeConfig c : contentTypes) {
            if (c.checker != null && c.checker.hasContentFor(message, c.type)) {
                kind = CUSTOM_BASE + c.type;
                break;
            }
        }
        if (kind == TEXT && message instanceof MessageContentType.Image
                && ((MessageContentType.Image) message).getImageUrl() != null) {
            kind = IMAGE;
        }
        return own ? -kind : kind;
    }

    BaseMessageViewHolder create(ViewGroup parent, int viewType) {
        boolean own = viewType < 0;
        int kind = Math.abs(viewType);
        Config config;
        if (kind == TEXT) {
            config = own ? outcomingText : incomingText;
        } else if (kind == IMAGE) {
            config = own ? outcomingImage : incomingImage;
        } else {
            config = null;
            for (ContentTypeConfig c : contentTypes) {
                if (CUSTOM_BASE + c.type == kind) config = own ? c.outcoming : c.incoming;
            }
        }
        if (config == null) throw new IllegalStateException("no holder registered for view type " + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        try {
            return config.holder.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("holder " + config.holder + " needs a public (View) constructor", e);
        }
    }

    /** A holder for one message row; subclasses fill the row in onBind. */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        boolean isSelected;
        ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(MESSAGE message);

        public boolean isSelected() {
            return isSelected;
        }

        public ImageLoader getImageLoader() {
            return imageLoader;
        }
    }
}
