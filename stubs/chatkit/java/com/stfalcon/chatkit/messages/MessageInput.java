/*
 * Stand-in for the chat UI library's message input (com.stfalcon chatkit), written here because
 * that library is not served: an attachment button, a text field and a send button. Send hands
 * the text to the InputListener and clears the field when it is accepted.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    private final EditText input;
    private final ImageButton attachmentButton;
    private final ImageButton sendButton;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    /**
     * The attrs only go to LinearLayout, so ChatKit's styling attributes are not read here. The
     * attachment button is always shown, whereas ChatKit hides it unless showAttachmentButton is
     * set.
     */
    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        attachmentButton = new ImageButton(context);
        attachmentButton.setImageResource(android.R.drawable.ic_menu_gallery);
        attachmentButton.setContentDescription("Attach");
        input = new EditText(context);
        input.setHint("Message");
        sendButton = new ImageButton(context);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setContentDescription("Send");
        addView(attachmentButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        attachmentButton.setOnClickListener(v -> {
            if (attachmentsListener != null) attachmentsListener.onAddAttachments();
        });
        sendButton.setOnClickListener(v -> {
            CharSequence text = input.getText();
            if (inputListener == null || text.toString().trim().isEmpty()) return;
            if (inputListener.onSubmit(text)) input.setText("");
        });
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public void setAttachmentsListener(AttachmentsListener listener) {
        attachmentsListener = listener;
    }

    public EditText getInputEditText() {
        return input;
    }

    public ImageButton getButton() {
        return sendButton;
    }
}
